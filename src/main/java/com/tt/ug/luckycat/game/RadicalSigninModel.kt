/*
 * Carries the ad slot id, task key and display texts for a sign-in ad dialog.
 */
package com.tt.ug.luckycat.game

data class RadicalSigninModel(val rit: Int, val adTaskKey: String,val amount:String="", val displayBtn:String = "", val displayTop:String = "",
                              val displayMiddle:String="", val rewardType: String = "", val displayBottom: String = "")
