package com.app.mtechpay_mars.adapters;

/**
 * QR account pick of the balance check screen.
 */
public class QRCodeTabunganCekSaldo extends QRCodeTabunganSetoran {
}
