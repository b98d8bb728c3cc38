package com.app.mtechpay_mars.posutility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    // Mengubah waktu dalam milidetik menjadi teks sesuai pola, mis. "dd-MM-yyyy / HH:mm:ss"
    public static String timeMilisToString(long milis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milis));
    }
}
