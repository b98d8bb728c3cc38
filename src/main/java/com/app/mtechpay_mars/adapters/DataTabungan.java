/*
 * Lists nasabah rows from the local SQLite helper, narrowed by the search field's text. Each row
 * appears as four labelled lines, and the column-0 value of the row the user taps goes back to the
 * caller as the REKENING extra. A static list of maps feeds the adapters, and txtRekening mirrors
 * it so that a click position maps to its value. onStart shows everything, each edit re-queries,
 * and Enter or an IME action re-queries and hides the keyboard. A filtered search with no hits
 * alerts and reloads the full set. The helper is closed in onDestroy.
 */
package com.app.mtechpay_mars.adapters;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;

import java.util.ArrayList;
import java.util.HashMap;

public class DataTabungan extends ListActivity {
	private Context _context = this;
	/**
	 * Static, so the rows are shared by all instances of this activity and persist between
	 * launches. Each load clears it first. Each map holds display strings under rekening, nama,
	 * alamat and saldo.
	 */
	static final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	ArrayList<String> listItems = new ArrayList<String>();
	/**
	 * Keeps the column-0 values in the same order as list. A tapped position therefore picks the
	 * matching value, provided both are filled together, as every load does.
	 */
	ArrayList<String> txtRekening = new ArrayList<String>();	
	ArrayList<String> txtNama = new ArrayList<String>();	
	ArrayList<String> txtSaldo = new ArrayList<String>();
	ArrayList<String> dataview = new ArrayList<String>();
	private SearchView searchView;
    private MenuItem searchMenuItem;
    
    ArrayAdapter<String> adapter;
	private SQLiteDB sqLiteDB;
	private ArrayAdapter<String> listAdapter ;
	private SimpleAdapter simpleAdapter;
	private ListView lv ;
	private EditText txt_cari;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper must exist before the listeners below run, since every load queries through
		// it.
		sqLiteDB = new SQLiteDB(this);
		setContentView(R.layout.activity_data_tabungan);
		txt_cari = (EditText) findViewById(R.id.txt_namanasabah);
		hideKeyboard();
		
		txt_cari.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView textView, int actionId,
	                KeyEvent event) {
	            try{
		            // A null event means an IME action rather than a key press. Either that or
		            // Enter triggers the search; other keys return true unchanged.
		            if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
		            	// Wraps the static list object directly and binds the four keys to text1
		            	// to text4. Rows added after setListAdapter are therefore the ones it
		            	// shows.
		            	SimpleAdapter simpleAdapter = new SimpleAdapter(
			            		getApplicationContext(),
								list, R.layout.activity_data_tabungan_listview,
								new String[] { "rekening", "nama", "alamat", "saldo" }, new int[] {
										R.id.text1, R.id.text2, R.id.text3, R.id.text4 });

					setListAdapter(simpleAdapter);
					txtRekening.clear();
					list.clear();
					// Column order relied on: 0 rekening, 1 nama, 2 alamat, 3 saldo.
					Cursor cursor = sqLiteDB.daftarNasabah(txt_cari.getText().toString());
					if (cursor.moveToFirst()) {
						do {							
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("rekening",	"Rekening : " + cursor.getString(0));
							hashMap.put("nama",		"Nama     : " + cursor.getString(1));
							hashMap.put("alamat","Alamat   : " + cursor.getString(2));
							// Saldo is grouped in threes here, as in the watcher and in
							// listNasabah, so "750000" shows as "Saldo    : 750,000".
							hashMap.put("saldo", "Saldo    : "+ StringToCurrency(cursor.getString(3)));
							list.add(hashMap);							
							txtRekening.add(cursor.getString(0));
						} while (cursor.moveToNext());
					}
					else{
						showAlert("Error","Data nasabah tidak ditemukan!");
						// Restores the unfiltered rows and clears the search text.
						listNasabah();
					}
					cursor.close();

	                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                inputManager.hideSoftInputFromWindow(txt_cari.getWindowToken(), 0);
	            }
	            return true;
	            }catch(Exception ex){
	            	Toast.makeText(getApplicationContext(),"Data nasabah tidak ditemukan", Toast.LENGTH_LONG).show();
	            	return false;
	            }
	            
	        }
	    });
	
		/* Code For Selecting List Nasabah */
		lv= (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int pos,long id) {
				// pos indexes txtRekening in display order. Its value is returned as REKENING with
				// RESULT_OK, and the activity finishes.
				final String rekening = txtRekening.get(pos);
				final Intent i = new Intent();
				i.putExtra("REKENING", rekening);
				setResult(RESULT_OK, i);
				finish();
			}
		});

		txt_cari.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Fires on every edit and re-runs the full filtered query with the field's current
				// text.
				SimpleAdapter simpleAdapter = new SimpleAdapter(
						getApplicationContext(),
						list, R.layout.activity_data_tabungan_listview,
						new String[] { "rekening", "nama", "alamat", "saldo" }, new int[] {
								R.id.text1, R.id.text2, R.id.text3, R.id.text4 });

				setListAdapter(simpleAdapter);
				txtRekening.clear();
				list.clear();
				Cursor cursor = sqLiteDB.daftarNasabah(txt_cari.getText().toString());
				if (cursor.moveToFirst()) {
					do {							
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("rekening",	"Rekening : " + cursor.getString(0));
						hashMap.put("nama",		"Nama     : " + cursor.getString(1));
						hashMap.put("alamat","Alamat   : " + cursor.getString(2));
						hashMap.put("saldo", "Saldo    : "+ StringToCurrency(cursor.getString(3)));
						list.add(hashMap);							
						txtRekening.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
				else if (s.length() > 0) {
					showAlert("Error","Data nasabah tidak ditemukan!");
					listNasabah();
				}
				cursor.close();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		
		
	}
	
	/**
	 * Builds a cancelable alert whose only button just dismisses it. The call returns immediately.
	 */
	private void showAlert(String Msg,String isi) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(Msg)
				.setMessage(isi).setCancelable(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		
	}
	
	/**
	 * Keeps the soft keyboard hidden when the window opens; called right after the layout is set.
	 */
	public void hideKeyboard() {   
	    getWindow().setSoftInputMode(
	          WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	public void showKeybord() {   
		getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Loads all nasabah rows with no filter. setText("") fires the text watcher first, which
	 * queries with empty text, then this method clears both lists and refills them. Any exception
	 * instead shows the "Kosong" alert.
	 */
	private void listNasabah() {
		try {
			
			txt_cari.setText("");
			list.clear();
			txtRekening.clear();
			Cursor cursor = sqLiteDB.daftarNasabah();
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("rekening", "Rekening  : " + cursor.getString(0));
					hashMap.put("nama",	 	"Nama      : " + cursor.getString(1));
					hashMap.put("alamat",	"Alamat    : " + cursor.getString(2));
					hashMap.put("saldo",	"Saldo     : " + StringToCurrency(cursor.getString(3)));
					list.add(hashMap);
					txtRekening.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			cursor.close();			
		} catch (Exception e) {
			showAlert("Kosong", "Data tidak ada, Silakan Ambil Data!");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Created before loading; listNasabah fills the list it wraps. Setting it afterwards
		// replaces the adapter the watcher installed during setText("").
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.activity_data_tabungan_listview,
				new String[] { "rekening", "nama", "alamat", "saldo" }, new int[] {
						R.id.text1, R.id.text2, R.id.text3, R.id.text4 });
		listNasabah();
		setListAdapter(simpleAdapter);
	}
	
	public void onClick(View view) {	
			
	}
	
	/**
	 * Inserts a comma before every third character counted from the right, except at the very
	 * front. For "98765", i=3 gives ",765", and i=5 ends at "98,765". For "987654", the check at
	 * i=6 skips the comma, giving "987,654". Non-digit characters are counted the same way. ""
	 * returns "".
	 */
	public static String StringToCurrency (String number){
		String curr = "";
		
		// walk the digits from the right, inserting a comma every three digits
		for(int i=1;i<(number.length()+1);i++){
			curr = number.substring(number.length()-i,(number.length()-i)+1)+curr;

			if(i%3==0 && i!=number.length()){
				curr = ","+curr;
			}			
		}
		return curr;
	} 

	/* Start Option Menu */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only txt_namanasabah is consumed, doing nothing. Everything else goes to the superclass.
		switch (item.getItemId()) {
		case R.id.txt_namanasabah:
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A HOME key event arriving here is swallowed with a toast and a log entry. Other keys are
		// passed on.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Toast.makeText(this, "You pressed the home button!",
					Toast.LENGTH_LONG).show();
			Log.i("TESTE", "BOTAO HOME");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the helper created in onCreate.
		sqLiteDB.close();
	}

	public class BackgroundProcessingService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			// A null binder means this service cannot be bound.
			return null;
		}
	}

	
}
