/*
 * Declares the place history mapper that GWT generates at compile time. It turns URL history
 * tokens into Place objects and back again, using the tokenizers listed in the annotation. The
 * interface has no methods of its own; the generated class routes each token to whichever listed
 * tokenizer handles its prefix.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.evo.client.app.place.DashboardPlace;
import com.calretro.pacs.evo.client.app.place.DevicesPlace;
import com.calretro.pacs.evo.client.app.place.HermesPlace;
import com.calretro.pacs.evo.client.app.place.JSPPlace;
import com.calretro.pacs.evo.client.app.place.LicensingPlace;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.app.place.LoadingPlace;
import com.calretro.pacs.evo.client.app.place.LoginPlace;
import com.calretro.pacs.evo.client.app.place.LogoutPlace;
import com.calretro.pacs.evo.client.app.place.MergeStudiesPlace;
import com.calretro.pacs.evo.client.app.place.MissingPlace;
import com.calretro.pacs.evo.client.app.place.PluginsPlace;
import com.calretro.pacs.evo.client.app.place.SchedulePlace;
import com.calretro.pacs.evo.client.app.place.ServerInfoPlace;
import com.calretro.pacs.evo.client.app.place.SettingsPlace;
import com.calretro.pacs.evo.client.app.place.SplitStudyPlace;
import com.calretro.pacs.evo.client.app.place.TasksPlace;
import com.calretro.pacs.evo.client.app.place.TechViewPlace;
import com.calretro.pacs.evo.client.app.place.UserDefaultStartPlace;
import com.calretro.pacs.evo.client.app.place.UserPreferencesPlace;
import com.calretro.pacs.evo.client.app.place.WebViewerPlace;
import com.google.gwt.place.shared.PlaceHistoryMapper;
import com.google.gwt.place.shared.WithTokenizers;

@WithTokenizers({
	LoadingPlace.Tokenizer.class,
	UserDefaultStartPlace.Tokenizer.class,
	MissingPlace.Tokenizer.class,
	LicensingPlace.Tokenizer.class, 
	LoginPlace.Tokenizer.class, 
	SettingsPlace.Tokenizer.class, 
	ServerInfoPlace.Tokenizer.class, 
	UserPreferencesPlace.Tokenizer.class, 
	ListPlace.Tokenizer.class, 
	SchedulePlace.Tokenizer.class, 
	DashboardPlace.Tokenizer.class,
	WebViewerPlace.Tokenizer.class,
	DevicesPlace.Tokenizer.class,
	PluginsPlace.Tokenizer.class,
	LogoutPlace.Tokenizer.class,
	TechViewPlace.Tokenizer.class,
	SplitStudyPlace.Tokenizer.class,
	MergeStudiesPlace.Tokenizer.class,
	HermesPlace.Tokenizer.class,
	TasksPlace.Tokenizer.class,
	JSPPlace.Tokenizer.class
	})
public interface AppPlaceHistoryMapper extends PlaceHistoryMapper {}
