/*
 * Rates password strength by how many of four character classes appear: digits, uppercase letters,
 * lowercase letters and ASCII punctuation. getPwdSecurityLevel also weighs whether the length
 * reaches 12, and returns "" when no rating applies. getPwdSecurityLevel2 ignores length and
 * returns null instead. Both count classes the same way, share no state and throw
 * NullPointerException for a null password.
 */
package com.selnevik.utils;

public class PassWordUtil {  
  
	/**
	 * The methods return these same references, so callers can compare results with equals or ==.
	 */
	public static final String STRONG = "Strong";
	public static final String MEDIUM = "Medium";
	public static final String WEAK = "Weak";
	
    /** 
     * 判断密码强度<br> 
     * 规则：<br> 
     * 字符长度小于12，包含数字，大写字母，小写字母，特殊字符中的一种或两种，密码安全等级为弱；三种为中；四种为强；<br> 
     * 字符长度不小于12，包含其中的一种，密码安全等级为弱；两种为中；三种或四种为强；<br> 
     * 空密码返回空字符串；密码安全等级判断不包含重复字符数判断<br> 
     */  
    public static String getPwdSecurityLevel(String pwd) {  
        //密码强度，无强度为空
    	String pwdSecurityLevel = "";  
        //密码长度  
        int pwdLenth = pwd.length();  
        //密码所包含的数字个数、大写字母个数、小写字母个数、特殊字符个数  
        int numberCount = 0;  
        int upAlphabetCount = 0;  
        int lowAlphabetCount = 0;  
        int tsCount = 0;  
        //包含的数字、大小写字母、特殊字符种类数 
        int allCount = 0;  
        for (int i = 0; i < pwd.length(); i++) {  
            char c = pwd.charAt(i);  
            // Classes go by ASCII code: 48–57 digits, 65–90 uppercase, 97–122 lowercase, and the
            // special ranges cover every other printable character from 33 to 126; space, control
            // characters and non-ASCII letters such as é count in no class.
            if (c >= 48 && c <= 57){  
                numberCount++;  
            }else if (c >= 65 && c<= 90){  
                upAlphabetCount++;  
            }else if (c >= 97 && c <= 122){  
                lowAlphabetCount++;  
            }else if (c >= 33 && c<=47 || c >= 58 && c <= 64 || c >= 91 && c <= 96 || c >= 123 && c <= 126){  
                tsCount++;  
            }  
        }  
        // allCount is how many classes occur at least once, from 0 to 4, so repeating a character
        // never raises it.
        if (numberCount != 0){  
            allCount ++;  
        }  
        if (upAlphabetCount != 0){  
            allCount ++;  
        }  
        if (lowAlphabetCount != 0){  
            allCount ++;  
        }  
        if (tsCount != 0){  
            allCount ++;  
        }  

        // Length 0 passes neither length test, so an empty password gives ""; allCount 0, as with
        // only spaces, matches no case and also gives "". "abc123" has 2 classes and gives Weak,
        // while "Abc123!x" has 4 and gives Strong.
        if (pwdLenth > 0 && pwdLenth < 12){  
            switch (allCount){  
            case 1:  
                pwdSecurityLevel = PassWordUtil.WEAK;  
                break;  
            case 2:  
                pwdSecurityLevel = PassWordUtil.WEAK;  
                break;  
            case 3:  
                pwdSecurityLevel = PassWordUtil.MEDIUM;  
                break;  
            case 4:  
                pwdSecurityLevel = PassWordUtil.STRONG;
                break;  
            } 
        }else if (pwdLenth >= 12){  
            // From 12 characters one class fewer is needed: "abcdefgh1234" has 2 classes and gives
            // Medium, while the same 2 classes below 12 give Weak.
            switch (allCount){  
            case 1:  
                pwdSecurityLevel = PassWordUtil.WEAK;
                break;  
            case 2:  
                pwdSecurityLevel = PassWordUtil.MEDIUM;
                break;  
            case 3:  
                pwdSecurityLevel = PassWordUtil.STRONG;  
                break;  
            case 4:  
                pwdSecurityLevel = PassWordUtil.STRONG;  
                break;  
            }  
        }    
        return pwdSecurityLevel;  
    }  
    
    /** 
     * 判断密码强度（不考虑长度）<br> 
     * 规则：<br> 
     * 包含数字，大写字母，小写字母，特殊字符中的一种，密码安全等级为弱；<br> 
     * 包含其中的两种，密码安全等级为中；<br> 
     * 包含其中的三种或四种，密码安全等级为强；<br> 
     * 不包含任何一种时返回null<br> 
     */  
    public static String getPwdSecurityLevel2(String pwd) {  
        //密码强度，无强度为空  
    	String pwdSecurityLevel = null;  
        //密码所包含的数字个数、大写字母个数、小写字母个数、特殊字符个数  
        int numberCount = 0;  
        int upAlphabetCount = 0;  
        int lowAlphabetCount = 0;  
        int tsCount = 0;  
        //包含的数字、大小写字母、特殊字符种类数  
        int allCount = 0;  
        for (int i = 0; i < pwd.length(); i++) {  
            char c = pwd.charAt(i);  
            if (c >= 48 && c <= 57){  
                numberCount++;  
            }else if (c >= 65 && c<= 90){  
                upAlphabetCount++;  
            }else if (c >= 97 && c <= 122){  
                lowAlphabetCount++;  
            }else if (c >= 33 && c<=47 || c >= 58 && c <= 64 || c >= 91 && c <= 96 || c >= 123 && c <= 126){  
                tsCount++;  
            }  
        }  
        if (numberCount != 0){  
            allCount ++;  
        }  
        if (upAlphabetCount != 0){  
            allCount ++;  
        }  
        if (lowAlphabetCount != 0){  
            allCount ++;  
        }  
        if (tsCount != 0){  
            allCount ++;  
        }  
            // Length plays no part: "ab" gives Weak, "a1" gives Medium and "12Ab" gives Strong; an
            // empty password or one of spaces only matches no case and stays null.
            switch (allCount){  
            case 1:  
                pwdSecurityLevel = PassWordUtil.WEAK;  
                break;  
            case 2:  
                pwdSecurityLevel = PassWordUtil.MEDIUM;
                break;  
            case 3:  
                pwdSecurityLevel = PassWordUtil.STRONG;
                break;  
            case 4:  
                pwdSecurityLevel = PassWordUtil.STRONG;
                break;  
            } 
        return pwdSecurityLevel;  
    }  
}
