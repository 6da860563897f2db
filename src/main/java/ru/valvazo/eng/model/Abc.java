/*
 * Keeps the in-memory dictionary for opened studies: word-to-fword links, translations, per-fword
 * info with learning status, and quick-word marks. These are filled from the user database and
 * synced with the site. StudiesOpened collects words from all studies, loads them from the
 * database in portions and then counts fword use per study; the highlight, translate and learn
 * checks read the maps it filled. Init loads the quick fwords, and DownloadAbc and SyncMyAbc
 * replace database tables with server data.
 */
package ru.valvazo.eng.model;

import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import com.github.kevinsawicki.http.HttpRequest;
import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.lib.study.recs.Rec;
import ru.valvazo.eng.model.db.CMyAbc;
import ru.valvazo.eng.types.FWordInfo;
import ru.valvazo.eng.view.bg.BaseBg;

public class Abc {

	Model model;

	public HashMap<String, String> hda_word_tr = new HashMap<String, String>();
	/**
	 * Maps each known word to its fword, and each fword to itself, so lookups work for both.
	 */
	public HashMap<String, String> hda_word_fword = new HashMap<String, String>();
	/**
	 * Words the dictionary lacks, kept so later collection skips them.
	 */
	public HashSet<String> ha_exword = new HashSet<String>();
	
	public HashSet<String> hdf_qfword = new HashSet<String>();

	public HashMap<String, FWordInfo> hdf_fword_info = new HashMap<String, FWordInfo>();

	public Abc(Model model) {
		this.model = model;
	}

	public void Init() {
		BaseBg.publishProgressBaseBg("LoadMyAbc10");	
		
		hdf_qfword = model.userDb.QuickAbc.LoadFWords();
	}

	
	private HashSet<String> LoadAbc(Collection<String> cycle_words) {
		
		Cursor mCur = model.userDb.AbcTrFam.LoadWords(cycle_words);
		HashMap<String, String> t_word_fword = new HashMap<String, String>();
		if (mCur != null) {
			int index_word = mCur.getColumnIndex("word");
			int index_fword = mCur.getColumnIndex("fword");
			while(mCur.moveToNext()) {
				String fword = mCur.getString(index_fword);
				String word = mCur.getString(index_word);
				// Both the word and its fword become keys, so the second query also loads the
				// fword's own rows.
				t_word_fword.put(word, fword);				
				t_word_fword.put(fword, fword);
			}
			mCur.close();
		}
		hda_word_fword.putAll(t_word_fword);
		
		//add word_tr
		mCur = model.userDb.AbcTrFam.LoadWords(t_word_fword.keySet());
		if (mCur != null) {
			int index_word = mCur.getColumnIndex("word");
			int index_fword = mCur.getColumnIndex("fword");
			int index_fnum = mCur.getColumnIndex("fnum");
			
			while(mCur.moveToNext()) {	
				String word = mCur.getString(index_word);							
				String fword = mCur.getString(index_fword);				
					
				// Only the first row seen for a word or fword is kept.
				if (!hda_word_tr.containsKey(word)) {
				   hda_word_tr.put(word, model.userDb.AbcTrFam.FormatAbcTr(mCur));					
				}
				if (!hdf_fword_info.containsKey(fword)) {
					//Create FWord
					hdf_fword_info.put(fword, new FWordInfo(mCur.getInt(index_fnum)));					
				}
			}
			mCur.close();
		}
		
		// Words that produced no row are remembered as absent from the dictionary.
		for (String word : cycle_words) {
			if (!t_word_fword.containsKey(word)) {
				ha_exword.add(word);
			}
		}
		
		
		// Returns the distinct fwords of this portion for the status lookup in LoadMyAbc.
		return new HashSet<String> (t_word_fword.values());
	}

	public void DownloadAbc() throws Exception {
		BaseBg.publishProgressBaseBg("Загрузка слов с сайта");
		HttpRequest h = HttpRequest.get(Const.UrlDic());
		
		h.progress(new HttpRequest.UploadProgress() {
		        @Override
		        public void onUpload(long uploaded, long total) {
		        	BaseBg.publishProgressBaseBgD("Слова", (int)uploaded, (int)total);
		        }
		    });

		// The whole response is read before the table is cleared, so a failed download leaves the
		// old rows in place.
		String strJson = h.body();
		BaseBg.publishProgressBaseBg("Отчистка базы");
		model.userDb.AbcTrFam.Delete();
		BaseBg.publishProgressBaseBg("Загрузка слов в базу");
		model.userDb.AbcTrFam.InsertJsonData(strJson);

	}

	private HashSet<String> GetCycleWords(Collection<String> words) {
		HashSet<String> res = new HashSet<String>();
		int c = 0;
		for (String w : words) {
			res.add(w);
			// The check runs before the increment, so a portion holds up to 302 words: the break
			// fires when c is 301.
			if (c++ > 300)
				break;
		}
		// Taken words are removed from the caller's set, so repeated calls walk through it until
		// it is empty.
		for (String w : res) {
			words.remove(w);
		}
		return res;
	}
	
	
	
	private HashSet<String> CollectWords() {
		
		//Collect words
		HashSet<String> words = new HashSet<String>();
		for (Study study : model.studies.values()) {
			words.addAll(study.recs.ha_words);
		}	
		
		//Clear already loaded
		for (String word : hda_word_fword.keySet()) {
			words.remove(word);
		}
		
		//Clear not present in dictionary
		for (String word : ha_exword) {
			words.remove(word);
		}
		
		return words;
	}
	
	private void LoadWordsByPortions(HashSet<String> words) {
	
		BaseBg.publishProgressBaseBg("NeedLoad: " + words.size());
		
		HashSet<String> cycle_words = GetCycleWords(words);	
		while (cycle_words.size() > 0) {
			BaseBg.publishProgressBaseBg("Portion: " + cycle_words.size());
			
			//Load fwords by words
			HashSet<String> cycle_fwords = LoadAbc(cycle_words);			
		    LoadMyAbc(cycle_fwords);
		    
		    //next
			cycle_words = GetCycleWords(words);	
		}		
	}
	
	private void CountFWords() {
		//Get all fwords by rec
		for (Study study : model.studies.values()) {
			study.recs.ParseFWords(hda_word_fword);
		}		
		
		//get all fwords from studies
		HashSet<String> fwords = new HashSet<String>();
		for (Study study : model.studies.values()) {
			// Each study's hdf_fwords maps an fword to its phrase count, so cnt_phrases sums the
			// counts and cnt_studies counts the studies: 3 phrases in one study and 2 in another
			// give 5 and 2.
			fwords.addAll(study.recs.hdf_fwords.keySet());
		}	
		
		for (String fword : fwords) {
			int cnt_studies = 0;
			int cnt_phrases = 0;
			//For studies calculate amount
			for (Study study : model.studies.values()) {
				if (study.recs.hdf_fwords.containsKey(fword)) {
					cnt_studies++;
					cnt_phrases += study.recs.hdf_fwords.get(fword);					
				}
			}		
			// Expects LoadAbc to have created an info entry for every fword found in the studies.
			FWordInfo info = hdf_fword_info.get(fword);
			info.cnt_studies = cnt_studies;
			info.cnt_phrases = cnt_phrases;
		}
	}

	/**
	 * The order matters: CountFWords reads the word-to-fword map that the portion loading fills.
	 */
	public void StudiesOpened() {	
		
		HashSet<String> words = CollectWords();		
		
		LoadWordsByPortions(words);	
		
		CountFWords();
	}

	private void LoadMyAbc(HashSet<String> cycle_fwords) {
		Cursor mCur = model.userDb.MyAbc.LoadFWords(cycle_fwords);
		if (mCur != null) {
			int index_fword = mCur.getColumnIndex("fword");
			int index_status = mCur.getColumnIndex("status");
			while (mCur.moveToNext()) {
				// Status text is passed through CMyAbc.getCorrectStatus before it is stored on the
				// fword's info.
				hdf_fword_info.get(mCur.getString(index_fword)).status = CMyAbc
						.getCorrectStatus(mCur.getString(index_status));

			}
			mCur.close();
		}
	}

	public Spanned TranslatePlayer(Rec rec, boolean ForLearn) {

		String tr = "";
		for (String word : rec.text.words_uniq) {
			String tr2 = hda_word_tr.get(word);
			
			if (tr2!=null) {
				// With ForLearn set, only words whose fword needs learning are listed; otherwise
				// every translated word is.
				if ( (ForLearn && ForLearnWord(word)) || !ForLearn  ) {
					if (tr.length() > 0)
						tr += "<br>";

					tr += String.format(
							"<a href=\"%1$s\"><font color='black'>%1$s</font></a>%2$s",
							word, tr2);
				}
			}
		}

		return Html.fromHtml(tr);
	}
	
	
	public boolean ForLearnWord(String word) {		
		boolean result=false;
		if (word!=null) {
			String fword = hda_word_fword.get(word);
			if (fword!=null) {
				result = ForLearnFWord(fword);				
			}
		}
		return result;
	}
	
	public boolean ForLearnFWord(String fword) {		
		
		boolean result=false;
		if (fword!=null) {
		  FWordInfo info = hdf_fword_info.get(fword);
		  
		  if (info!=null) {
		    // An explicit status wins; otherwise the fword needs learning when its fnum exceeds
		    // the learn setting, e.g. fnum 1200 against a setting of 1000 gives true.
		    if (info.status.equals("known"))
			   result = false;
		    else		
		    if (info.status.equals("unknown"))
	    	   result = true;		
		    else 
			   result = info.fnum > model.settings.getLearnFNum();
		  }		  
		
		}
		return result;
	}

	public Spanned Highlight(Rec rec) {
		boolean hl_learn = model.settings.getHlLearn();
		boolean hl_absent = model.settings.getHlAbsent();

		String txt = rec.text.Eng;
		
		String html = txt;

		for (String word : rec.text.words_uniq) {
			String fword = hda_word_fword.get(word);
			if (fword != null) {
				if (hl_learn && ForLearnFWord(fword)) {
					// Tags are written as placeholders and swapped for b and i only at the end, so
					// a later word such as b or i cannot match inside tags already inserted.
					html = html.replaceAll("(?i)(^|\\W)(" + word + ")(?=$|\\W)",
							"$1<<!1> <!2>>$2</<!1>>");
				}
			} else if (hl_absent) {
				html = html.replaceAll("(?i)(^|\\W)(" + word + ")(?=$|\\W)",
						"$1<<!3> <!4>>$2</<!3>>");
			}

		}
		return Html.fromHtml(html.replaceAll("<!1>", "b")
				.replaceAll("<!2>", "").replaceAll("<!3>", "i")
				.replaceAll("<!4>", ""));
	}

	/**
	 * Sends the local status table with the login to the site, then replaces the local table with
	 * the response, so the server result overwrites local rows.
	 */
	public void SyncMyAbc()  throws Exception {
		BaseBg.publishProgressBaseBg("Загрузка слов из базы");	
		String json_data =  model.userDb.MyAbc.getMyAbc();

		Map<String, String> data = new HashMap<String, String>();
		data.put("login", Model.model.settings.getLogin());
		data.put("pass", Model.model.settings.getPass());
		data.put("data", json_data);

		BaseBg.publishProgressBaseBg("Загрузка слов с сайта:" + json_data.length());
		String strJson = HttpRequest.post(Const.UrlMyDic()).form(data).body();

		BaseBg.publishProgressBaseBg("Отчистка базы");
		model.userDb.MyAbc.Delete();

		BaseBg.publishProgressBaseBg("Загрузка слов в базу");
		model.userDb.MyAbc.InsertJsonData(strJson);
	}
	
	
	public boolean ContainsLearnWords(Rec rec) {
		for (String fword :rec.text.hdf_fwords) {
			if (ForLearnFWord(fword))
				return true;
		}
		return false;
	}
	
	
	public boolean ContainsQuickWords(Rec rec) {
		for (String fword :rec.text.hdf_fwords) {
			if (hdf_qfword.contains(fword)) {
				return true;
			}
		}
		return false;
	}
	
	public void QuickFWordAdd(String fword) {
		hdf_qfword.add(fword);
		// Keeps the in-memory set and the QuickAbc table in step; Init reloads the set from that
		// table.
		model.userDb.QuickAbc.Insert(fword);
	}
	
	public void QuickFWordRemove(String fword) {
		hdf_qfword.remove(fword);
		model.userDb.QuickAbc.Delete(fword);
	}

	
	public void AddAbcStatus(String fword, String status) {
		
		FWordInfo info = hdf_fword_info.get(fword);
		// Expects an info entry for the fword; the status is set in memory and written to the
		// database.
		info.status = status;
		model.userDb.MyAbc.AddAbcStatus(fword, status);
		
	}
	
	
	public ArrayList<String> LazyFWords() {
		// Returns a sorted copy, so callers may change the list without touching the map.
		ArrayList<String> l_fwords = new ArrayList<String>(hdf_fword_info.keySet());
		Collections.sort(l_fwords);
		return l_fwords;	
	}

	public boolean IsRecContainFWord(Rec rec, String p_fword) {
		return rec.text.hdf_fwords.contains(p_fword);
	}
}
