/*
 * Shows the passport elements from a scan as a list and sends them with one button. The elements
 * come from saved state first, otherwise from the "elements" argument, and are fed into a
 * ResultAdapter one by one. Sending runs PassportDataSender while a wait dialog is shown; success
 * leaves through the host's back handling, failure shows an error toast.
 */
package ru.brisavex.uontravel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.brisavex.uontravel.R;
import ru.brisavex.uontravel.adapter.ResultAdapter;
import ru.brisavex.uontravel.dialog.WaitDialog;
import ru.brisavex.uontravel.model.PassportElement;
import ru.brisavex.uontravel.model.PassportElements;
import ru.brisavex.uontravel.util.PassportDataSender;

public class ResultFragment extends Fragment implements View.OnClickListener {

	private RecyclerView rvList;
	private ResultAdapter adapter;
	private Button btSend;
	private WaitDialog waitDialog;
	/**
	 * Starts empty, so with neither saved state nor arguments the list is shown empty instead of
	 * failing.
	 */
	private PassportElements elements = new PassportElements();
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.result_fragment, null);
		btSend = view.findViewById(R.id.bt_result_send);
		rvList = view.findViewById(R.id.rl_result_results);

		waitDialog = new WaitDialog(getActivity());

		rvList.setLayoutManager(new LinearLayoutManager(getActivity()));

		adapter = new ResultAdapter(getActivity());
		rvList.setAdapter(adapter);

		btSend.setOnClickListener(this);
		
		// Saved state wins over the arguments, so after recreation the list shows what
		// onSaveInstanceState stored.
		if (savedInstanceState != null && savedInstanceState.containsKey("elements")) {
			elements = (PassportElements) savedInstanceState.getSerializable("elements");
		} else if (getArguments() != null && getArguments().containsKey("elements")) {
			elements = (PassportElements) getArguments().getSerializable("elements");
		}
		
		for (PassportElement element : elements.getElements()) {
			adapter.addElement(element);
		}

		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as the argument, so both restore paths read "elements".
        outState.putSerializable("elements", elements);
    }
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_result_send) {
			// Shown before the sender starts; only its callback hides it again.
			waitDialog.show(R.string.sending);
			new PassportDataSender(new PassportDataSender.OnPasportDataSendListener() {
				@Override
				public void onDataSend(boolean success) {
					// A fragment detached meanwhile, as when the screen turns, has nothing to tell.
					if (getActivity() == null) return;
					waitDialog.hide();
					if (success) {
						// Delegates to the host activity's back handling to leave the result
						// screen.
						getActivity().onBackPressed();
					} else
						Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG)
                                .show();
				}
			}, getActivity()).execute(elements);
		}
	}
}
