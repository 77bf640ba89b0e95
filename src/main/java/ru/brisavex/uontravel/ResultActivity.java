package ru.brisavex.uontravel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.brisavex.uontravel.fragment.ResultFragment;

/**
 * Shows ResultFragment with the "elements" extra as its arguments. Back, also after a successful
 * send, closes it.
 */
public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the FragmentManager restores the fragment itself.
        if (savedInstanceState == null) {
            ResultFragment fragment = new ResultFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
