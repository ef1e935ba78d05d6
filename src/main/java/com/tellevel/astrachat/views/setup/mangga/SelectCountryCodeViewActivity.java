/*
 * Shows a searchable list of country codes and reports the user's pick or cancellation through
 * commands. The first updateViewFromModel builds the list from the model's codes, wires the
 * adapter, click listener and text watcher, and sets up the action bar; later updates only reapply
 * the saved search text. Typing filters the adapter and records the text in filter, which is kept
 * through saveState/resumeState and the instance-state bundle. Back and the action-bar home button
 * both run the cancel command when it can execute.
 */
package com.tellevel.astrachat.views.setup.mangga;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.tellevel.astrachat.views.ViewActivityBase;

import java.util.Vector;

import com.tellevel.stealth.R;
import unnamed.Command;
import unnamed.CommandArgument;
import unnamed.CountryCode;
import unnamed.ParameterizedCommand;
import unnamed.SelectCountryCodeModel;

public class SelectCountryCodeViewActivity extends ViewActivityBase implements TextWatcher, AdapterView.OnItemClickListener {

	private SelectCountryCodeModel model;
	private ParameterizedCommand selectCountryCodeCommand;
	private Command cancelCommand;

	private ArrayAdapter<String> adapter;

	/**
	 * Guards the one-time setup, so repeat updates don't add a second text watcher or rebuild the
	 * adapter.
	 */
	private boolean initialized;
	private ListView list;
	private EditText searchField;

	/**
	 * Last search text; null until typed or restored.
	 */
	private String filter;

	private static final String COUNTRY_FILTER = "country code filter";

	@Override
	protected int getMenuRes() {
		return 0;
	}

	@Override
	protected void updateMenu(Menu menu) {

	}

	public void setModel(SelectCountryCodeModel model) {
		this.model = model;
	}

	public void setSelectCountryCodeCommand(ParameterizedCommand selectCountryCodeCommand) {
		this.selectCountryCodeCommand = selectCountryCodeCommand;
	}

	public void setCancelCommand(Command cancelCommand) {
		this.cancelCommand = cancelCommand;
	}

	@Override
	protected void updateViewFromModel() {

		if (!initialized) {
			getSupportActionBar().show();
			getSupportActionBar().setTitle(R.string.country_code_title);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// The model must be set before the first update, since its codes are read here.
			Vector<CountryCode> countryCodes = model.getCountryCodes();
			String[] nameList = new String[countryCodes.size()];
			for (int i = 0; i < nameList.length; i++) {

				CountryCode cc = countryCodes.get(i);
				// Each row is the format string filled with the country's name, then its code; the
				// adapter holds only these strings.
				nameList[i] = String.format(this.getString(R.string.country_code_format), cc.name, cc.code);
			}

			list = this.findViewById(R.id.country_code_list);
			searchField = this.findViewById(R.id.country_code_search);

			adapter = new ArrayAdapter<String>(this, R.layout.country_code_list_item, R.id.code_name, nameList);

			list.setAdapter(adapter);
			list.setOnItemClickListener(this);

			searchField.addTextChangedListener(this);
			initialized = true;
		}

		// reapply a filter restored from a previous state
		if (filter != null) {
			// setText also fires onTextChanged, which filters and stores the text again.
			searchField.setText(filter);
			adapter.getFilter().filter(filter);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home goes through the same cancel path as the hardware back key.
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public int getContentViewId() {
		return R.layout.country_code;
	}

	@Override
	public Object saveState() {
		return filter;
	}

	@Override
	public void resumeState(Object state) {
		filter = (String) state;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, int start, int before, int count) {
		// ArrayAdapter filters asynchronously, while the stored filter string is updated
		// immediately.
		adapter.getFilter().filter(s);
		filter = s.toString();
	}

	@Override
	public void onBackPressed() {
		if (cancelCommand.canExecute()) {
			cancelCommand.execute();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
		// hands the clicked list entry to the select command
		CommandArgument args = new CommandArgument() {

			@Override
			public Object getValue() {
				// Read only when the command asks for it; the item comes from the filtered
				// adapter, so it is the displayed formatted string, not a CountryCode.
				return parent.getItemAtPosition(position);
			}
		};

		if (selectCountryCodeCommand.canExecute(args)) {
			selectCountryCodeCommand.execute(args);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(COUNTRY_FILTER, filter);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			filter = savedInstanceState.getString(COUNTRY_FILTER);

			if (filter == null) {
				// A missing key becomes an empty string, which still triggers the reapply step in
				// updateViewFromModel.
				filter = "";
			}
		}

		super.onRestoreInstanceState(savedInstanceState);
	}
}
