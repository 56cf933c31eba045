/*
 * Gates tabs behind passwords and remembers unlocked tabs in the private "activation_data"
 * preferences. activateTab compares the given password with generatePassword for the same tab. On
 * a match it stores a "tab_<index>" flag, which isTabActivated later reads. Index 0 needs no flag.
 * Passwords for every index except 1 depend on today's month and day, so a password only matches
 * on that date.
 */
package com.belrerio.app

import android.content.Context

import java.util.Calendar

class ActivationManager(private val context: Context) {
    private val prefs = context.getSharedPreferences("activation_data", Context.MODE_PRIVATE)
    
    // 检查标签是否已激活
    fun isTabActivated(tabIndex: Int): Boolean {
        // 标签1（第一个，索引0）始终激活
        if (tabIndex == 0) return true
        
        return prefs.getBoolean("tab_$tabIndex", false)
    }
    
    // 激活标签
    fun activateTab(tabIndex: Int, password: String): Boolean {
        val todayPassword = generatePassword(tabIndex)
        
        return if (password == todayPassword) {
            // The flag is written asynchronously, but isTabActivated reads it through the same
            // preferences right away.
            prefs.edit().putBoolean("tab_$tabIndex", true).apply()
            true
        } else {
            false
        }
    }
    
    // 生成密码：前缀 + 月(+19) + 日(+12) + 标签页(+79)
    // 索引为1的标签的密码是固定的
    private fun generatePassword(tabIndex: Int): String {
        // 索引为1的标签的密码是固定的
        if (tabIndex == 1) {
            return "李青做的软件真好用"
        }
        
        // 其他标签基于日期生成密码
        val calendar = Calendar.getInstance()
        val month = calendar.get(Calendar.MONTH) + 1  // 月份从0开始，需要+1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        
        // Example for index 2 on March 5: 3+19=22, 5+12=17 and 2+79=81, giving the suffix
        // "221781". No separators are added, so the suffix length varies.
        val monthWithOffset = month + 19
        val dayWithOffset = day + 12
        val tabWithOffset = tabIndex + 79
        
        return "李青${monthWithOffset}${dayWithOffset}${tabWithOffset}"
    }
    
    // 获取今日密码提示
    fun getActivationHint(tabIndex: Int): String {
        // The hint shows the date and a 1-based tab number, never the password itself.
        if (tabIndex == 1) {
            return "标签${tabIndex + 1} 的激活密码是固定的"
        }
        
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        
        return "今天是${year}年${month}月${day}日，标签${tabIndex + 1}需要今天的激活密码"
    }
}
