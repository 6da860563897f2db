/*
 * Main study screen: at start it either shows an init layout or opens the studies in the
 * background and then builds the study layout with its helper components. Refresh picks between
 * these two paths from the configured study list, and StartInit also serves as the error screen
 * for any failure along the way. Record selection, context menus and context-menu clicks are
 * passed on to the same helper components in a fixed order. A static media-button receiver reaches
 * the live screen through MyApplication.mainActivity to stop playback.
 */
package ru.valvazo.eng.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import ru.valvazo.eng.R;
import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.lib.study.recs.Rec;
import ru.valvazo.eng.model.play.CPlay;
import ru.valvazo.eng.types.IRecSelect;
import ru.valvazo.eng.view.base.BaseActivity;
import ru.valvazo.eng.view.bg.BaseBg;
import ru.valvazo.eng.view.dialog.InfoDialog;
import ru.valvazo.eng.view.textActivity2Event.CAbc;
import ru.valvazo.eng.view.textActivity2Event.CMenu;
import ru.valvazo.eng.view.textActivity2Event.CRecs;
import ru.valvazo.eng.view.textActivity2Event.CRus;
import ru.valvazo.eng.view.textActivity2Event.CTitle;
import ru.valvazo.eng.view.textActivity2Event.CVideo;
import ru.valvazo.eng.view.textActivity2Event.Entry;

public class TextActivity2 extends BaseActivity implements IRecSelect {

	public static final int TEXT_SIZE = 20;

	public CRus crus;
	public CAbc cabc;
	public CVideo cvideo;
	public CRecs crecs;
	public CTitle ctitle;
	public CMenu cmenu;
	public CPlay cplay;
	//------------
	public Rec recCurrent=null;
	//-----------
    private IntentFilter mIntentFilter;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	Toast.makeText(TextActivity2.this, "Your Message", Toast.LENGTH_LONG).show();
        }
    };
    //------------
    public boolean complexEventMenu=false;
    private boolean isInit() {
		return findViewById(R.id.layoutText2Init)!=null;
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stored before anything else so the media-button receiver TTT, which holds no reference
		// of its own, can find this screen and its player.
		MyApplication.mainActivity=this;
		super.onCreate(savedInstanceState);
		
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	     getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	         
	     
	     // Menu and title helpers are created once here, unlike the other components, which
	     // StartStudy2_1 creates again with each study layout.
	     cmenu=new CMenu(this);
	     ctitle=new CTitle(this);
	     
	     
	     AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	     ComponentName  mReceiverComponent = new ComponentName(this, TTT.class);
	     // Registers TTT for media button events; onDestroy unregisters the same component.
	     mAudioManager.registerMediaButtonEventReceiver(mReceiverComponent);
	     
	     Refresh();
	     
	}
	
	
    public void Refresh() {
    	
    	// With no studies configured there is nothing to open, so the init screen is shown with no
    	// error; otherwise the studies are opened.
    	if(getModel().settings.getStudies().length==0) StartInit(null);
    	else StartStudy();
    }

	@Override
	protected void onStart() {
		super.onStart();
		//----------------
	 	   try {
	 		   // The flag is set in onOptionsItemSelected, so coming back from a screen opened by
	 		   // a menu item reopens the studies; any exception lands on the init screen with its
	 		   // text.
	 		   if(getModel().studies_open_updated) Refresh();
			} catch (Exception ex) {
				StartInit(ex.toString());
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The video view exists only in the study layout, so it is attached only once studies are
		// opened and the model reports single.
		if(getModel().opened() && getModel().single()){
			getStudy().media.VSet((VideoView)findViewById(R.id.videoView));
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		// Releases the video when the screen leaves the foreground; getStudy can be null before
		// any study is open.
		if(getStudy()!=null)
			getStudy().media.VClose();
		
	}
	@Override
	protected void onStop() {
		super.onStop();
    	
	}
	
    @Override
	protected void onDestroy() {
        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        ComponentName  mReceiverComponent = new ComponentName(this, TTT.class);
        // Must be the same component that onCreate registered.
        mAudioManager.unregisterMediaButtonEventReceiver(mReceiverComponent);
 
        super.onDestroy();
    }   
    
    // ======================================== Init
	public void StartStudy() {
		// Opening runs in back(); on success the model is checked again because opening can finish
		// with no study open, and both failure paths end on the init screen with a message.
		new BaseBg(this,false,"Открытие занятий"){

			@Override
			public void onFatalError1() { StartInit(error);
			}
			@Override
			public void onSuccess1() {
			
				if(!getModel().opened()) StartInit("Не удалось открыть занятия");
				else StartStudy2();
				
			}
			@Override
			public void back() throws Exception {
				publishProgressBaseBg("Открытие");
				
				getModel().OpenStudies();
				
		    	publishProgressBaseBg("");
			}
		}.execute();
	}
    /**
     * Sets the study layout first and then creates the view components and the player, so each is
     * built against the freshly set views; a second call replaces all of them.
     */
    public void StartStudy2_1(){
        // 0 - показ
        
        setContentView(R.layout.activity_text2);
		
 // 0.1 создание 
		crus=new CRus(this);
		cabc=new CAbc(this);
		cvideo=new CVideo(this);
		crecs=new CRecs(this);
		cplay=new CPlay(getModel(),this);
    }
    
	public void StartStudy2() {
		//----------------
		BaseBg.publishProgressBaseBg("UI1");
		
		StartStudy2_1();
		
    	setTitle("Study");
		
 // 0.2 дополнение  
		crecs.ShowList();
		ctitle.SetTitle();
		
		cvideo.HideIf();
			

		BaseBg.publishProgressBaseBg("UI2");
		
		// Called directly because the video view in the new layout did not exist when the real
		// onResume ran, so this call attaches it.
		onResume();
		// The menu depends on the layout and on the studies with errors, so it is built again.
		invalidateOptionsMenu();
	}
	public void StartInit(String error) {
		
		// Keeps the init layout if it is already shown, so earlier messages in tvInfo survive; a
		// new error is prepended, e.g. error "B" over text "A" gives "B\nA".
		if(findViewById(R.id.layoutText2Init)==null)
			setContentView(R.layout.activity_text2_init);
		
		TextView tvInfo=(TextView)findViewById(R.id.tvInfo);

		if(error!=null)
			tvInfo.setText(error+"\n"+tvInfo.getText());

		setTitle("Init");
		// Rebuilds the options menu so the study menu is dropped on this layout.
		invalidateOptionsMenu();
		
    	
	}

	// =================================================
    public void IRecSelected(Rec rec,Entry e_oldEntry,Entry e_newEntry){
       
    	
    	// Both entries come from the record-to-entry map in crecs.crec: the old one from the
    	// previous recCurrent (null on the first selection), the new one after recCurrent is
    	// replaced.
    	Entry oldEntry = null, newEntry;
    	
        if(recCurrent!=null)
        	oldEntry=crecs.crec.hRecEntry.get(recCurrent);
        	
        recCurrent=rec;

        newEntry = crecs.crec.hRecEntry.get(recCurrent);

        // Each component gets the same record and entries in this order, and recCurrent already
        // holds the new record when they run.
        cabc.IRecSelected(rec,oldEntry,newEntry);
        crus.IRecSelected(rec,oldEntry,newEntry);
        crecs.IRecSelected(rec,oldEntry,newEntry);
        ctitle.IRecSelected(rec,oldEntry,newEntry);
    	
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		
		
		// The errors item is added on both layouts; only the study layout also gets the inflated
		// text menu.
		if(getModel().studies_err.size()>0)
		try{
			
            MenuItem item = menu.add("Занятия с ошибками");
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					String txt="";
					// One block per failed study: its dir, issn and error description, followed by
					// a blank line.
					for(Study study:getModel().studies_err.values()){
						txt+="dir: "+study.full_dir+"\n";
						txt+="issn:"+study.info.issn+"\n";
						txt+="descr:"+study.info.errDescr+"\n"+"\n";
					}
					InfoDialog.ShowInfo(TextActivity2.this, txt,"Нет информации");
					
			
					return true;
				}
			});

            
		} catch (Exception ex) {
            Toast.makeText(this, "create menu:"+ex.toString(), Toast.LENGTH_LONG).show();
		}
		
		// On the init layout only the errors item, if any, is shown.
		if(isInit()) return true;
		else
		getMenuInflater().inflate(R.menu.text, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Set before any handling, so whatever this item opens, the next onStart reopens the
		// studies.
		getModel().studies_open_updated=true;
		
		// CMenu gets the first chance; only items it declines reach the switch below.
		if(cmenu.onOptionsItemSelected(item)) return true;

		 switch(item.getItemId()){
        
        case R.id.MIStudyInfo:
            {
            	String txt="";
    			
    			
            	// One block per open study: its name, then its license or the fallback text when
            	// the license is empty, then a blank line.
            	for(Study study:getModel().studies.values()){
                    txt+=study.info.study_name+"\n";
                    txt+=study.info.license.equals("")?"Нет информации":study.info.license;
                    txt+="\n\n";
            	}
                
                
                
                InfoDialog.ShowInfo(this,txt,"Нет информации");
            }
            return true;
            
        default:
        	
        
        return super.onOptionsItemSelected(item);
        
        
        }
	}
    //================================================= 
	
	public void onBtnStudies(View v) { 
		Intent i=new Intent(getBaseContext(),StudiesActivity2.class);
	    startActivity(i);	
	}
	public void onBtnAbc(View v) { 
		Intent i=new Intent(getBaseContext(),AbcActivity.class);
	    startActivity(i);	
	}
	public void onBtnSettings(View v) { 
		Intent i=new Intent(getBaseContext(),SettingsActivity2.class);
	    startActivity(i);	
	}
	public void onBtnAbout(View v) { 
        HelpDialog.ShowHelp(this,R.layout.dialog_help_text2);
	}
	public void onBtnExit(View v) { 
	    finish();	
	}
	/**
	 * Static so the system can create it from the ComponentName registered in onCreate; its only
	 * link to the screen is MyApplication.mainActivity.
	 */
	public static class TTT extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
	    	  // Runs for any media button event it receives, not only stop, and stops playback
	    	  // only when the screen exists and a study layout has created the player.
	    	  Toast.makeText(context, "stop", Toast.LENGTH_LONG).show();
			// playback exists only after a study has been opened
			if(MyApplication.mainActivity!=null && MyApplication.mainActivity.cplay!=null){
				MyApplication.mainActivity.cplay.Stop();
			}
			
		}

	}



	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The flag must be set just before a context menu opens; clearing it here means one set
		// builds one menu, and each component adds its own items.
		if(complexEventMenu){
			
			complexEventMenu=false;

		    MenuInflater inflater = getMenuInflater();
	
		    
		    crus.onCreateContextMenu(menu, v, menuInfo,inflater);
			cabc.onCreateContextMenu(menu, v, menuInfo,inflater);
			cvideo.onCreateContextMenu(menu, v, menuInfo,inflater);
			crecs.onCreateContextMenu(menu, v, menuInfo,inflater);
			
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		
		// The first component that reports the item as handled ends the chain; the later ones are
		// not asked.
		if(crus.onContextItemSelected(item)) return true;
		if(cabc.onContextItemSelected(item)) return true;
		if(cvideo.onContextItemSelected(item)) return true;
		if(crecs.onContextItemSelected(item)) return true;
			
		return super.onContextItemSelected(item);
		

	}

	
}
