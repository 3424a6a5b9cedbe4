package sg.bigo.httplogin.consts

/**
 * Codes run from 0 (NO_LANG) to 11 with no gaps, so each value equals its entry's ordinal.
 */
enum class ClientLanguage(val value: Int) {
    // 无
    NO_LANG(0), 
    
    // 简体中文
    LANG_ZH_CN(1), 
   
    // 英语
    LANG_EN(2),
    
    // 繁體中文
    LANG_ZH_TW(3),
    
    // 德语
    LANG_DE(4),
    
    // 法语
    LANG_FR(5),
    
    // 日语
    LANG_JA(6),
    
    // 俄语
    LANG_RU(7),
    
    // 西班牙语
    LANG_ES(8),
    
    // 葡萄牙语
    LANG_PT(9),
    
    // 韩语
    LANG_KO(10),
    
    // 阿拉伯语
    LANG_AR(11),
}
