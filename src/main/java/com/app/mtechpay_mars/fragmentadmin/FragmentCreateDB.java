/*
 * An empty support Fragment subclass; it adds no members.
 */
package com.app.mtechpay_mars.fragmentadmin;

import android.support.v4.app.Fragment;

public class FragmentCreateDB extends Fragment {
}
