package com.app.mtechpay_mars.utilities;

import android.bluetooth.BluetoothSocket;

import com.app.mtechpay_mars.activities.ActivityPrint;
import com.app.mtechpay_mars.adapters.DataTabungan;
import com.app.mtechpay_mars.include.CustomLib;

import java.io.IOException;

/**
 * Receipt, amount and printer helpers shared by the screens. All but close are the app's
 * existing routines.
 */
public class Utils {

    // Teks rata kiri, diisi padChar sampai size karakter (dipotong bila lebih panjang)
    public static String RPad(String stringToPad, Integer size, char padChar) {
        return ActivityPrint.RPad(stringToPad, size, padChar);
    }

    // Teks rata kanan dalam size karakter
    public static String LPad(String stringToPad, Integer size, char padChar) {
        return ActivityPrint.LPad(stringToPad, size, padChar);
    }

    // "1500000" menjadi "1,500,000"
    public static String StringToCurrency(String number) {
        return DataTabungan.StringToCurrency(number);
    }

    // "1,500,000" menjadi 1500000
    public static int String2Number(String otp) {
        return CustomLib.String2Number(otp);
    }

    // Menutup socket printer setelah cetak gagal; gagal menutup tidak mengubah apa-apa
    public static void close(BluetoothSocket socket) {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }
}
