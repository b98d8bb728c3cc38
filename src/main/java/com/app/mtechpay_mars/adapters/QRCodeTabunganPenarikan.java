package com.app.mtechpay_mars.adapters;

/**
 * QR account pick of the withdrawal screen.
 */
public class QRCodeTabunganPenarikan extends QRCodeTabunganSetoran {
}
