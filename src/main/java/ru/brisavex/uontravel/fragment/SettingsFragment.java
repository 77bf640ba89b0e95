/*
 * Lets the user edit and save the API key that MainFragment checks before scanning, or fill it in
 * by scanning a code. The field starts from saved state if there is any, otherwise from the stored
 * key. Save writes it through SettingsHelper and confirms with a dialog, while the code button
 * starts CodeScanActivity and puts its "result" extra into the field without saving it.
 */
package ru.brisavex.uontravel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import ru.brisavex.uontravel.CodeScanActivity;
import ru.brisavex.uontravel.R;
import ru.brisavex.uontravel.util.SettingsHelper;

/**
 * Fragment class for settings.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

	private Button btSave, btQrcode;
	private EditText edApiKey;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment, null);
		btSave = view.findViewById(R.id.bt_settings_save);
		edApiKey = view.findViewById(R.id.ed_settings_api_key);
		btQrcode = view.findViewById(R.id.bt_settings_scan_code);
		btSave.setOnClickListener(this);
		btQrcode.setOnClickListener(this);
		
		// Saved state comes first, so an unsaved edit survives recreation instead of being reset
		// to the stored key.
		if (savedInstanceState != null && savedInstanceState.containsKey("apikey"))
			edApiKey.setText(savedInstanceState.getString("apikey", ""));
		else edApiKey.setText(SettingsHelper.getAPIKey(getActivity()));
		
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_settings_save) {
			String apiKey = edApiKey.getText().toString();
			// Stored exactly as typed, with no trimming or check; MainFragment blocks scanning
			// whenever the key it reads has length zero.
			SettingsHelper.setAPIKey(getActivity(), apiKey);
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.settings)
					.setMessage(R.string.save_done)
					.setPositiveButton(R.string.ok, null)
					.show();
		} else if (v.getId() == R.id.bt_settings_scan_code) {
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(new Intent(getActivity(), CodeScanActivity.class), 1);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful answer to request 1 changes the field, and the scanned text is not
		// stored until Save is pressed.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String result = data.getStringExtra("result");
			edApiKey.setText(result);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the field's current text whether or not it has been stored.
        outState.putString("apikey", edApiKey.getText().toString());
    }
}
