package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * 消费任务，由宿主填写，字段与 RewardTask 相同（rewardMoney 为要扣除的金额）。id、业务字段和扩展字段为空时不上传
 */
public class ConsumeTask extends RewardTask {
}
