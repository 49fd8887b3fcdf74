/*
 * Lets the player pick a language and then one of its regions, and saves the pair as the current
 * localization. onCreate loads every localization row from GameProvider ordered by rank.
 * onCreateView splits them into bases (parent_base 0) for the language spinner and, per base, a
 * region list that getRegionFromBase refills inside the list backing the region adapter. The
 * stored selection preselects both spinners, with the region choice deferred to the language
 * listener's first call. Confirming saves the choice, refreshes the host activity and re-reads the
 * settings file.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;

import com.lorrolio.degrees.app.MainActivity;
import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.adapter.SpinnerLanguageAdapter;
import com.lorrolio.degrees.app.adapter.SpinnerRegionAdapter;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.game.Localization;
import com.lorrolio.degrees.app.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class LocalizationChooserDialog extends DialogFragment {
	
	/**
	 * Backing list of regionAdapter; getRegionFromBase clears and refills it in place, so the
	 * adapter must be notified after each refill.
	 */
	private ArrayList<Localization> regions;
	/**
	 * Every row loaded in onCreate; onCreateView depends on it being filled first.
	 */
	private ArrayList<Localization> localizations;
	/**
	 * Only rows whose idParentBase is 0, kept in rank order.
	 */
	private ArrayList<Localization> languages;
    
	private Localization localizationSelected;
    /**
     * False until the language listener's first call, which applies indexInitSelectedRegion
     * instead of position 0.
     */
    private boolean initDone = false;
    /**
     * Position of the saved localization within its base's region list, counted in onCreateView.
     */
    private int indexInitSelectedRegion = 0;

	public static LocalizationChooserDialog newInstance() {
        return new LocalizationChooserDialog();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_localization_chooser, container, false);
		
		Spinner languageSpinner = (Spinner) view.findViewById(R.id.sp_language);
	    final Spinner regionSpinner = (Spinner) view.findViewById(R.id.sp_country);
	    
	   languages = new ArrayList<Localization>();
	   for (Localization l : localizations) {
		   if (l.getIdParentBase() == 0) {
			   languages.add(l);
		   }
	   }
	   regions = new ArrayList<Localization>();

		final SpinnerLanguageAdapter languageAdapter = new SpinnerLanguageAdapter(getActivity(), R.layout.simple_spinner_item_nfd, languages);
		languageAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_nfd);
	    languageSpinner.setAdapter(languageAdapter);
	    
	    final SpinnerRegionAdapter regionAdapter = new SpinnerRegionAdapter(getActivity(), R.layout.simple_spinner_item_nfd, regions);
	    regionAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_nfd);
	    regionSpinner.setAdapter(regionAdapter);
	    
	    if (Build.VERSION.SDK_INT >= 16) {
	    	languageSpinner.setPopupBackgroundResource(R.drawable.bg_white);
	    	regionSpinner.setPopupBackgroundResource(R.drawable.bg_white);
	    }
	    
	    languageSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				getRegionFromBase(languages.get(position));
				regionAdapter.notifyDataSetChanged();
				
				if (!initDone) {
					initDone = true;
					
					// The first selection comes from the preselection below, so the saved region
					// is restored; any later language change starts at the first region.
					regionSpinner.setSelection(indexInitSelectedRegion);
				} else {
					regionSpinner.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}});
	    
	    regionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Tracks the region spinner, though the confirm button reads the spinner's item
				// again.
				localizationSelected = regions.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}});
			
			// get selected localization
			int indexCurrentSelectedLanguage = 0;
			// If the saved parent id matches no language, the first language is used below.
			for (Localization l : languages) {
				if (l.getId() == SettingsManager.getParentIdLocalizationSelected()) {
					languageSpinner.setSelection(indexCurrentSelectedLanguage);
					break;
				}
				indexCurrentSelectedLanguage++;
			}
			if (indexCurrentSelectedLanguage >= languages.size()) {
				indexCurrentSelectedLanguage = 0;
			}
			// Fills regions for the chosen language and counts up to the saved id; this loop must
			// finish before the language listener's first call reads indexInitSelectedRegion.
			for (Localization l : getRegionFromBase(languages.get(indexCurrentSelectedLanguage))) {
				if (l.getId() == SettingsManager.getIdLocalizationSelected()) {
					regionSpinner.setSelection(indexInitSelectedRegion);
					break;
				}
				indexInitSelectedRegion++;
			}
		
		Button negativeBnt = (Button) view.findViewById(R.id.bt_negative);
		negativeBnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().playIngameCloseButton();
				dismissAllowingStateLoss();
			}
		});
		Button positiveBnt = (Button) view.findViewById(R.id.bt_positive);
		positiveBnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().playIngameValidateButton2();
				dismissAllowingStateLoss();
				localizationSelected = (Localization) regionSpinner.getSelectedItem();
				
				if (localizationSelected != null) {
					// The base itself, appended last to the region list, is saved with its own id
					// as parent; a real region is saved with its base as parent, so region 7 under
					// base 3 gives (7, 3) and base 3 gives (3, 3).
					if (localizationSelected.getIdParentBase() == 0) {
						SettingsManager.setIdLocalizationSelected(localizationSelected.getId(), localizationSelected.getId(), localizationSelected.getIso());
					} else {
						SettingsManager.setIdLocalizationSelected(localizationSelected.getId(), localizationSelected.getIdParentBase(), localizationSelected.getIso());
					}
				}
				
				if (getActivity() instanceof MainActivity) {
					((MainActivity)getActivity()).refreshListSlidingMenu();
				}
				if (getActivity() instanceof ParentActivity) {
					((ParentActivity)getActivity()).refreshActivityAfterLocalizationChange();
				}
				
				// refresh settings
				SettingsManager.parseSettingsFile(SettingsManager.readFileInternalStorage("settings"));
			}
		});
		return view;
	}

	/**
	 * Get region list in the selected base
	 * @return the regions of the base, followed by the base itself
	 */
	private List<Localization> getRegionFromBase(Localization baseLanguage) {
		// Matching rows keep rank order, then the base goes last: base 3 with regions 7 and 9
		// gives [7, 9, 3]; the returned list is regions itself.
		regions.clear();
		for (Localization l : localizations) {
			if (l.getIdParentBase() == baseLanguage.getId()) {
				regions.add(l);
			}
		}
		// add base
		regions.add(baseLanguage);
		
		return regions;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// Same width rule below API 11: 95% in portrait, 80% in landscape, otherwise 0.
		if (Build.VERSION.SDK_INT < 11) {
			if (getDialog() != null) {
		        DisplayMetrics displaymetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);  
		        int widthScreen = displaymetrics.widthPixels;
		        int dialogWidth = 0;
		        int heightDialog = LayoutParams.WRAP_CONTENT;
		        
		        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			        dialogWidth = (int) (widthScreen*0.95f);
				} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)	{
					dialogWidth = (int) (widthScreen*0.8f);
				}

		        getDialog().getWindow().setLayout(dialogWidth, heightDialog);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// An outside touch cancels the dialog, which saves nothing since only the positive button
		// writes settings.
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setStyle(STYLE_NO_TITLE, R.style.GeneralDialog);
    	
    	
    	// Queries the localizationGet path of GameProvider's content URI with all columns, sorted
    	// by rank ascending.
    	Cursor cursor = getActivity().getContentResolver().query(Uri.parse(GameProvider.CONTENT_URI + "/localizationGet"), 
        		null, 
        		null, 
        		null,
        		"rank ASC");
        // With a null cursor localizations stays unset; otherwise each row becomes a Localization
        // with its rank and parent base, and the cursor is closed after the last row.
        if (cursor != null) {
        	localizations = new ArrayList<Localization>(cursor.getCount());
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				String language = cursor.getString(cursor.getColumnIndexOrThrow("language"));
				String region = cursor.getString(cursor.getColumnIndexOrThrow("region"));
				String iso = cursor.getString(cursor.getColumnIndexOrThrow("iso"));
				int order = cursor.getInt(cursor.getColumnIndexOrThrow("rank"));
				int idParentBase = cursor.getInt(cursor.getColumnIndexOrThrow("parent_base"));
				Localization localization = new Localization(id, language, region, iso);
				localization.setOrder(order);
				localization.setIdParentBase(idParentBase);
				MyLog.d("LocChooser", "language : " + language + " - region : " + region);
				localizations.add(localization);
			}
			cursor.close();
		}  
	}
}
