/*
 * Lists the hub's languages as single-choice rows and checks the one the hub reports. A row
 * position indexes both h4_language_list, which gives the visible names, and h4_language_code,
 * which gives the codes sent and received. The cached language is shown first; then the hub is
 * asked, and its answer checks the row again through showLanguage.
 */
package com.selnevik.w600.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.w120plus.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The language of the hub's voice and texts: the hub's current one is checked, a tap sets another.
 */
public class H4LanguageFragment extends H4BaseFragment implements View.OnClickListener {
	private FragmentManager fm;
	private ListView languageList;
	private List<String> codes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		View view = inflater.inflate(R.layout.h4_fragment_language, null);
		// Codes are looked up by position on a tap and by indexOf when shown, so both arrays must
		// line up entry for entry.
		codes = Arrays.asList(getResources().getStringArray(R.array.h4_language_code));
		languageList = (ListView) view.findViewById(R.id.language_lv);
		languageList.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.h4_language_list)));
		languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Sends the code at this row; nothing in this handler changes the checked row,
				// which is set from the hub's answer.
				sendSetLanguage(codes.get(position));
			}
		});
		initSettingTitle(R.string.h4_set_language);
		showLanguage(cachedValue("language", null));
		sendGetLanguage();
		return view;
	}


	/** Checks the row of the language code; an unknown or missing code checks none. */
	private void showLanguage(String code) {
		// Example: with codes [en, de, fr], "de" checks row 1, while "es" or null clears every
		// check.
		int index = code == null ? -1 : codes.indexOf(code);
		if (index >= 0) {
			languageList.setItemChecked(index, true);
		} else {
			languageList.clearChoices();
		}
	}

	public void onEventMainThread(ResponseMessageEvent event) {
		String msg = event.getMsg();
		// Every response on the bus arrives here; only those mentioning language are parsed.
		if (!msg.contains("language")) {
			return;
		}
		try {
			JSONObject response = new JSONObject(msg).getJSONObject("message").getJSONObject("response");
			// A reply that mentions language but has no language key leaves the list as it is.
			if (response.has("language")) {
				showLanguage(response.getString("language"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.module.cloud.R.id.action_menuAndback) {
			onBack();
		}
	}

	@Override
	public boolean onBack() {
		// Pops this screen before the base class handles the back press.
		fm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onDestroy() {
		EventBusFactory.getInstance().unregister(this);
		super.onDestroy();
	}
}
