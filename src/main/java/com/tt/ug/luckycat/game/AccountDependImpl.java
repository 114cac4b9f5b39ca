package com.tt.ug.luckycat.game;

import com.bytedance.ug.product.depend.account.api.IAccountDepend;

/**
 * What the SDK gives the account service. IAccountDepend asks for nothing yet.
 */
public final class AccountDependImpl implements IAccountDepend {
}
