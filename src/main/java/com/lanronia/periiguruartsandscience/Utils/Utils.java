/*
 * Checks a password against a minimum rule and holds a shared Handler.
 */
package com.lanronia.periiguruartsandscience.Utils;

import android.os.Handler;
import android.os.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    static public boolean isValidPassword(String pass) {
        // Requires at least four characters, one of them a digit: "abc1" passes, while "abcd" and
        // "a1" fail.
        Pattern pattern = Pattern.compile("^(?=.*[0-9]).{4,}$");
        Matcher matcher = pattern.matcher(pass);
        return matcher.matches();
    }

    /**
     * Created when Utils is first loaded, so it binds to the Looper of the thread that first
     * touches this class.
     */
    public static Handler disconnectHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

        }
    };

}
