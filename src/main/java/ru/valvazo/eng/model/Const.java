/*
 * Builds plain-http addresses on the site taken from the global settings, so a settings change
 * applies on the next call.
 */
package ru.valvazo.eng.model;

public class Const {

	public static String Url() {
		return "http://" + Model.model.settings.getSite() + "/";
	}

	public static String UrlStudies() {
		return "http://" + Model.model.settings.getSite() + "/api/studies";
	}

	public static String UrlDic() {
		return "http://" + Model.model.settings.getSite() + "/api/dic";
	}
	
	public static String UrlMyDic() {
		return "http://" + Model.model.settings.getSite() + "/api/sync_my_dic";
	}
	

}
