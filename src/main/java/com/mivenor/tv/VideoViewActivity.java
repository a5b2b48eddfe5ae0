/*
 * Plays a list of live streams full screen with ExoPlayer and lets the user switch channels by
 * D-pad, channel keys, typed numbers, swipes or a side menu. The channel list comes from a
 * '#'-separated string: each entry holds a name after its first comma and a URL starting at its
 * first "http", and the static canalInicial indexes the entry now playing. A channel switch saves
 * the channel being left through the key and menu paths, rebuilds the media source in
 * rodaStreaming, fetches the programme guide for an overlay and restarts a 5-second timer that
 * hides it. A side dialog lists channels and opens a per-channel schedule whose checked programmes
 * go to a private file, and a one-second timer checks that file for a programme starting now and
 * sends an access heartbeat. Playback errors either retry the same URL or hand the current channel
 * to a no-connection screen.
 */
package com.mivenor.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.view.GestureDetectorCompat;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnGestureListener itself, so the GestureDetectorCompat built in onCreate reports
 * flings and long presses straight to this activity.
 */
public class VideoViewActivity extends Activity implements GestureDetector.OnGestureListener {



    private static final String TAG = "VideoViewActivity";

    VideoView videoview;
    VideoView videoview2;
    /**
     * Seconds left before the tutorial image is hidden; AtualizaTempo counts it down once per
     * second from 7, so the image stays up for about seven seconds.
     */
    int segundos = 7;
    int segundosEpg = 5;
    /**
     * Index into canais of the channel now playing. It is static, so it keeps its value across
     * instances of this activity. Menu rows map to it as row + 2, and the up/down and swipe paths
     * wrap it between getCanalIni and canais.length - 1.
     */
    public static int canalInicial;
    TextView list_text_view;
    private ProgressBar pb;
    AlertDialog alerta;
    AlertDialog alertaGrade;
    /**
     * Digits typed on the remote, at most four (see montaNumeroCanal); mudaCanal clears it after
     * each lookup.
     */
    String  numeroCanal = "";
    /**
     * One-element array, so the activation-check thread in onCreate can append the server's
     * answer; the result becomes the window title.
     */
    final String[] response = {""};
    ProgressDialog pDialog;
    ViewFlipper viewFlipper;
    TextView labelCanal;
    Button btn_sair;
    private SimpleExoPlayerView simpleExoPlayerView;
    private SimpleExoPlayer player;
    /**
     * Listener now attached to the player; rodaStreaming detaches it before adding a fresh one, so
     * a channel change leaves one error handler and not a growing set of them.
     */
    private ExoPlayer.EventListener ouvintePlayer;
    Animation slide_in_down ;
    Animation slide_out_up ;
    Animation slide_in_up ;
    Animation slide_out_down ;
    int progresso;
    private AudioManager audio;
    /**
     * Entries of the channel list after splitting on '#'. Playable entries contain "http", and
     * getNomeCanal and getUrlCanal cut each one at its first comma and its first "http".
     */
    String [] canais;
    /**
     * URL that rodaStreaming plays. It is read when that method runs, so callers set it and
     * nome_Canal first.
     */
    String VideoURL = "";
    Handler mHandler = new Handler();


    TextView epgprog1;
    TextView epgprog2;
    TextView epgnrnomecanal;
    ImageView imgepg;
    ImageView imglogoepg;
    ImageView imgsinopse;
    ImageView imglogoepgsinopse;
    TextView epgprog1sinopse;
    TextView epgprog2sinopse;
    TextView epgnrnomecanalsinopse;
    TextView sinopse1;
    TextView sinopse2;
    /**
     * Direction of the last swipe: '+' for forward and '-' for back; set in onFling.
     */
    Character flagControlaCanais = '+';

    /**
     * Hides the guide overlay through RemindTask 5 seconds after a channel change. A cancelled
     * java.util.Timer cannot schedule again, so each change cancels this one and assigns a new
     * Timer before scheduling.
     */
    Timer timerEpg = new Timer();
    /**
     * Fires every second from onCreate to check scheduled programmes and send the access
     * heartbeat; onDestroy cancels it.
     */
    Timer timerAgendamento;
    String nome_Canal = "";



    private int CONT_BTN_ODEMAND = 0;
    private String server1 = "";

    /**
     * Name and URL of the channel highlighted when Right was pressed in the menu. The schedule
     * dialog's checkbox handler uses them to build and match saved records.
     */
    String canalSelected = "";
    String urlCanalSelected = "";

    /**
     * Loads the channel icons off the main thread; onCreate starts it once while the first stream
     * begins.
     */
    private Runnable LoadMenu = new Runnable() {
        @Override
        public void run() {
            CarregaIconesMenu();
        }
    };


    /**
     * Sets up the full-screen window and the player, picks the start channel, starts the timers
     * and background loaders, then plays. The order matters: canais must be split before a channel
     * URL is read, VideoURL and nome_Canal must be set before rodaStreaming, and InsereNovaConexao
     * runs on the main thread before the schedule timer starts, so the first heartbeat already
     * carries a connection id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Window features have to be requested before setContentView, which comes further down.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // permitAll turns off StrictMode's thread checks, so the network calls made directly on
        // the main thread here and in ControlaMenu, SetProgramacaoEpg, InsereNovaConexao and
        // AtualizaPulso do not throw NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar


        setContentView(R.layout.exoplayer);
        // Base address of the server; each request path in this class is appended to it.
        server1 = getString(R.string.ip_dominio);
        imgepg = findViewById(R.id.imgepg);
        imgsinopse = findViewById(R.id.imgsinopse);
        imglogoepgsinopse = findViewById(R.id.imglogoepgsinopse);
        epgnrnomecanalsinopse = findViewById(R.id.nr_nome_canal_sinopse);
        epgprog1sinopse = findViewById(R.id.prog1sinopse);
        epgprog2sinopse = findViewById(R.id.prog2sinopse);
        sinopse1 = findViewById(R.id.sinopse1);
        sinopse2 = findViewById(R.id.sinopse2);
        // The synopsis panel starts hidden; SetProgramacaoEpg fills its text but keeps it
        // invisible.
        imgsinopse.setVisibility(View.INVISIBLE);
        imglogoepgsinopse.setVisibility(View.INVISIBLE);
        epgnrnomecanalsinopse.setVisibility(View.INVISIBLE);
        epgprog1sinopse.setVisibility(View.INVISIBLE);
        epgprog2sinopse.setVisibility(View.INVISIBLE);
        sinopse1.setVisibility(View.INVISIBLE);
        sinopse2.setVisibility(View.INVISIBLE);

        btn_sair = findViewById(R.id.btn_sair);

        // Adaptive track selection lets the player switch between video qualities by measured
        // bandwidth when a stream offers more than one.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());
        simpleExoPlayerView = findViewById(R.id.player_view);
        // No on-screen controls; all control comes from keys, gestures and the dialogs.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();
        simpleExoPlayerView.setPlayer(player);

        simpleExoPlayerView.setResizeMode(3);


        labelCanal = findViewById(R.id.labelCanal);
        labelCanal.setVisibility(View.INVISIBLE);


        // Entries 0 and 1 are never the start channel: a normal launch plays canais[2] first.
        canais = TelaLoginActivity.ListaCanais.Lista.split("#");
        String codigoAtivacao = LerCodigoAtivacao();

        try {

            // Pauses the main thread for one second before the start channel is chosen.
            Thread.currentThread().sleep(1000);
            // Coming back from the no-connection screen, resume the channel that SemConexao stored
            // there, and clear the flag so the next launch uses the default channel again.
            if (TelaSemConexao.ErroConexaoVideoView.erroConexao == true) {
                this.VideoURL = TelaSemConexao.ErroConexaoVideoView.VideoUrl;
                this.nome_Canal = TelaSemConexao.ErroConexaoVideoView.NomeCanal;
                TelaSemConexao.ErroConexaoVideoView.erroConexao = false;
            } else {
                this.VideoURL = getUrlCanal(canais[2]);
                this.nome_Canal = getNomeCanal(canais[2]);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }



        // Hides the guide overlay 5 seconds after start, then begins the tutorial countdown.
        timerEpg.schedule(new RemindTask(), 5000);
        TimerTutorial();

        // Icons load in the background; until the icon count matches the name count, ControlaMenu
        // shows text-only rows.
        new Thread(LoadMenu).start();
        rodaStreaming();

        // The activation file holds "code|type". The type picks the validity query: pre and cre
        // ask the server, pos skips the request, and the answer becomes the window title.
        if(!codigoAtivacao.equals("")){

            //Obtem o tipo Ex: pre
            int index = codigoAtivacao.indexOf("|");
            // The type is everything after the first '|' with spaces removed; the code is
            // everything before it.
            String tipoAtivacao = codigoAtivacao.substring(index+1).replace(" ","");
            final String finalCodigo = codigoAtivacao.substring(0,index);


            Thread t = new Thread(new Runnable() {

                public void run() {
                    URL url = null;
                    try{
                        if(tipoAtivacao.equals("pre")){
                            url = new URL(server1 + "/php/prepago/app/verificavalidade.php?getexpiracao=getexpiracao&codigo="+finalCodigo);
                        }else if (tipoAtivacao.equals("cre")){
                            url = new URL(server1 + "/php/prepago/app/verificavalidade.php?getexpiracaocre=getexpiracaocre&codigo="+finalCodigo);
                        }

                        if(!tipoAtivacao.equals("pos")){
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                            String line;
                            while ((line = reader.readLine()) != null) {
                                response[0] += line;
                            }
                            urlConnection.disconnect();

                            // The title is set from this background thread to the full response
                            // text.
                            VideoViewActivity.this.setTitle(VideoViewActivity.this.response[0]);

                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        }


        // The detector feeds onFling and onLongPress below; onTouchEvent forwards each touch to
        // it.
        this.mDetector = new GestureDetectorCompat(this,this);

        // Registers this session with the server and stores the returned id in
        // UsuarioPlayer.id_usuario before the heartbeat timer starts.
        InsereNovaConexao();

        timerAgendamento = new Timer();
        // First run after one second, then once every second.
        timerAgendamento.scheduleAtFixedRate(timerTask_agendamento, 1000, 1000);
    }

    @Override
    protected void onStop(){
        super.onStop();
        Log.v(TAG, "onStop()...");
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.v(TAG, "onDestroy()...");
        timerAgendamento.cancel();
        player.release();
    }
    @Override
    protected void onPause(){
        super.onPause();
        pausePlayer();
        Log.v(TAG, "onPause()...");
    }
    @Override
    protected void onResume(){
        super.onResume();
        startPlayer();
        Log.v(TAG, "onResume()...");
    }

    private void pausePlayer(){
        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }

    private void startPlayer(){
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }

    /**
     * Shows the channel menu as a single-choice dialog docked right, 40% of the screen wide. Row
     * positions map to channel indices as row + 2, so the list must hold the entries from
     * canais[2] on, in order; the filter drops empty entries and the header text. Picking a row
     * saves the old channel, switches, refreshes the guide and plays; Right on a row opens that
     * channel's schedule.
     */
    private void ControlaMenu(){

        ArrayList<String> arrayListCanais = new ArrayList<String>();

        for (String c : canais) {
            // Skips the blank entry and the playlist header, so the names line up with canais[2]
            // onward.
            if(!(c.equals("") || c.equals("EXTM3U Albdroid TV"))){
              arrayListCanais.add(getNomeCanal(c));
            }
        }


        Drawable[] drawableArray = iconesCanais.toArray(new Drawable[iconesCanais.size()]);
        String[] array = arrayListCanais.toArray(new String[arrayListCanais.size()]);
        ListAdapter listAdapter;

        // Icons are used only when there is one per name. While CarregaIconesMenu is still adding
        // them, for example 40 names but 12 icons, the plain text adapter is used.
        if (drawableArray.length == array.length){
            listAdapter = new CustomListAdapter(this,array,drawableArray);
        }else {
            listAdapter = new ArrayAdapter<String>( this, R.layout.itens_menu , R.id.Itemname, array);
        }

        final String[] response = {""};


        // Blocking request on the calling thread, with the activation line as token; failures are
        // only logged and the menu still opens.
        try {
            URL url = new URL(server1+ "/php/verificanotificacaocliente.php?verificanotificacaocliente=verificanotificacaocliente&token="+this.LerCodigoAtivacao());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line;
            while ((line = reader.readLine()) != null) {
                response[0] += line;
            }
            urlConnection.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MenuTheme);
        // The checked row is canalInicial - 2, the inverse of the item + 2 mapping in the click
        // handler. Example: canalInicial 5 checks row 3, and tapping row 0 sets canalInicial to 2.
        builder.setSingleChoiceItems(listAdapter, VideoViewActivity.canalInicial - 2, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int item) {
                VideoViewActivity.canalInicial = item + 2;
                // Saves the channel being left, before VideoURL and nome_Canal are overwritten.
                SalvaUltimoCanal(nome_Canal,VideoURL);
                VideoURL = getUrlCanal(canais[VideoViewActivity.canalInicial]);
                nome_Canal = getNomeCanal(canais[VideoViewActivity.canalInicial]);
                GetEpg();
                timerEpg.cancel();
                timerEpg = new Timer();
                timerEpg.schedule(new RemindTask(), 5000);
                // One channel name, compared with spaces removed, asks for a password in
                // PopupCanalBloqueado and plays only when it matches; the channel fields are
                // already switched in both cases.
                if (nome_Canal.trim().replace(" ", "").equals("SEXPRIVEHD")){
                    PopupCanalBloqueado();
                }else{
                    rodaStreaming();
                }
                // Records the chosen name in the shared DoubleClick counters.
                DoubleClick.Canal = nome_Canal;
                DoubleClick.vezes++;
            }
        });

        // Detaches the exit button from its current parent before making it visible.
        if(btn_sair.getParent()!=null) {((ViewGroup) btn_sair.getParent()).removeView(btn_sair);}
        btn_sair.setVisibility(View.VISIBLE);


        alerta = builder.create();
        alerta.getListView().setSelector(R.color.item_color_menu);
        alerta.show();
        alerta.getWindow().setGravity(Gravity.RIGHT);

        Rect rect = new Rect();
        Window window = VideoViewActivity.this.getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // Width is 40% of the visible display frame, for example 768 px on a 1920 px wide frame;
        // the height keeps the dialog's own value.
        alerta.getWindow().setLayout((int) (rect.width() * 0.4f), alerta.getWindow().getAttributes().height);


        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        // Acts only on key release. Presses fall through, so the list still moves
                        // its selection.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        }else{

                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                // Opens the programme grid of the highlighted channel
                                String selecionado = alerta.getListView().getSelectedItem().toString();
                                // Remembered for the schedule dialog's checkbox handler. The URL
                                // is found by matching names from index 2 on and keeps its old
                                // value when no name matches.
                                canalSelected = selecionado;
                                for(int x = 2;x < canais.length;x++) {
                                    if (getNomeCanal(canais[x]).equals(canalSelected)) {
                                        urlCanalSelected = getUrlCanal(canais[x]);
                                        break;
                                    }
                                }

                                // Blocks until the schedule download finishes, then shows it.
                                GradeEpg(selecionado);
                                return false;

                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                return false;
                            }
                        }

                        return false;
                    }
                };





        alerta.setOnKeyListener(keyListener);

    }

    /**
     * The loader thread fills this while the menu may read it on the main thread, hence the
     * synchronized wrapper. It holds one icon per entry from canais[2] on, in order.
     */
    List<Drawable> iconesCanais = Collections.synchronizedList(new ArrayList<Drawable>());

    /**
     * Builds each logo file name from the channel name: spaces become '-', accents are stripped
     * and letters are lowercased, so a name of "Canal Três" asks for "canal-tres.png". A failed
     * download adds the bundled default icon instead, so each entry still gets one slot and the
     * list stays aligned with the menu rows.
     */
    private void CarregaIconesMenu(){

        Drawable  drawable ;
        InputStream in ;
        String canal = "";

        int tamCanais = canais.length;

        for (int x=2;x< tamCanais;x++){
            canal = removerAcentos(getNomeCanal(canais[x]).replace(" ","-")).toLowerCase();
            try {
                URL url;

                url = new URL(server1 + "/canais_logos/" + canal + ".png");
                in = (InputStream) url.getContent();
            } catch (IOException e) {
                e.printStackTrace();
                in = null;
            }
            if(in != null){
                drawable = Drawable.createFromStream(in, "src name");
                iconesCanais.add(drawable);
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                drawable = getResources().getDrawable(R.drawable.icone,getTheme());
                iconesCanais.add(drawable);
            }
        }
    }

    /**
     * NFD splits each accented letter into its base letter plus combining marks, and the regex
     * deletes the marks: "ação" becomes "acao".
     */
    public String removerAcentos(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Asks for a password in a masked single-line field. A matching entry plays the current
     * VideoURL; anything else only shows a toast, and the stream already playing goes on.
     */
    private void PopupCanalBloqueado() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(VideoViewActivity.this);

        // Setting Dialog Title
        alertDialog.setTitle("Canal Bloqueado");

        // Setting Dialog Message
        alertDialog.setMessage("Entre com a Senha!");

        final EditText input = new EditText(VideoViewActivity.this);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        // The input type is set first; the transformation method then masks the characters shown.
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);

        // On pressing OK button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(input.getText().toString().equals("6969")){
                    rodaStreaming();
                }else{
                    Toast.makeText(getApplicationContext(), "Senha Inválida!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    /**
     * Handles remote keys. Up/Down and Channel Up/Down step canalInicial and wrap: past the last
     * entry goes to getCanalIni, and below it goes to canais.length - 1. Only the two Up keys
     * return true; the others fall through to the digit timer and to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            VideoViewActivity.canalInicial++;

         // Example with 10 entries and the first URL at index 2: from 9, Up gives 10, which is not
         // below 10, so it wraps to 2.
         if (canalInicial < canais.length) {
                    SalvaUltimoCanal(nome_Canal,VideoURL);
                    VideoURL = getUrlCanal(canais[VideoViewActivity.canalInicial]);
                    nome_Canal = getNomeCanal(canais[VideoViewActivity.canalInicial]);
                } else if (canalInicial >= canais.length) {
                    SalvaUltimoCanal(nome_Canal,VideoURL);
                    VideoViewActivity.canalInicial = getCanalIni(canais);
                    VideoURL = getUrlCanal(canais[VideoViewActivity.canalInicial]);
                    nome_Canal = getNomeCanal(canais[VideoViewActivity.canalInicial]);
                }
                timerEpg.cancel();
                timerEpg = new Timer();
                timerEpg.schedule(new RemindTask(), 5000);
                rodaStreaming();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            VideoViewActivity.canalInicial--;

            // From 2, Down gives 1, which is below getCanalIni, so it wraps to the last entry.
            if (canalInicial >= getCanalIni(canais) ) {
                SalvaUltimoCanal(nome_Canal,VideoURL);
                VideoURL = getUrlCanal(canais[VideoViewActivity.canalInicial]);
                nome_Canal = getNomeCanal(canais[VideoViewActivity.canalInicial]);
            } else if (canalInicial < getCanalIni(canais)) {
                SalvaUltimoCanal(nome_Canal,VideoURL);
                VideoViewActivity.canalInicial = canais.length - 1;
                VideoURL = getUrlCanal(canais[VideoViewActivity.canalInicial]);
                nome_Canal = getNomeCanal(canais[VideoViewActivity.canalInicial]);
            }
            timerEpg.cancel();
            timerEpg = new Timer();
            timerEpg.schedule(new RemindTask(), 5000);
            rodaStreaming();

        }


        if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            VideoViewActivity.canalInicial++;

            if (canalInicial < canais.length) {
                SalvaUltimoCanal(nome_Canal,VideoURL);
                VideoURL = getUrlCanal(canais[VideoViewActivity.canalInicial]);
                nome_Canal = getNomeCanal(canais[VideoViewActivity.canalInicial]);
            } else if (canalInicial >= canais.length) {
                SalvaUltimoCanal(nome_Canal,VideoURL);
                VideoViewActivity.canalInicial = getCanalIni(canais);
                VideoURL = getUrlCanal(canais[VideoViewActivity.canalInicial]);
                nome_Canal = getNomeCanal(canais[VideoViewActivity.canalInicial]);
            }
            timerEpg.cancel();
            timerEpg = new Timer();
            timerEpg.schedule(new RemindTask(), 5000);
            rodaStreaming();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            VideoViewActivity.canalInicial--;

            if (canalInicial >= getCanalIni(canais) ) {
                SalvaUltimoCanal(nome_Canal,VideoURL);
                VideoURL = getUrlCanal(canais[VideoViewActivity.canalInicial]);
                nome_Canal = getNomeCanal(canais[VideoViewActivity.canalInicial]);
            } else if (canalInicial < getCanalIni(canais)) {
                SalvaUltimoCanal(nome_Canal,VideoURL);
                VideoViewActivity.canalInicial = canais.length - 1;
                VideoURL = getUrlCanal(canais[VideoViewActivity.canalInicial]);
                nome_Canal = getNomeCanal(canais[VideoViewActivity.canalInicial]);
            }
            timerEpg.cancel();
            timerEpg = new Timer();
            timerEpg.schedule(new RemindTask(), 5000);
            rodaStreaming();

        }

        // Center opens the channel menu.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            ControlaMenu();
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume keys act on the music stream and show the system volume bar; the event still
            // reaches super.onKeyDown.
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
        }


            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
            }


        // Each digit key appends to numeroCanal and shows the digits typed so far.
        if(keyCode == KeyEvent.KEYCODE_0){
            montaNumeroCanal("0");
            labelCanal.setText(numeroCanal.toString());
            labelCanal.setVisibility(View.VISIBLE);
        }
        if(keyCode == KeyEvent.KEYCODE_1){
            montaNumeroCanal("1");
            labelCanal.setText(numeroCanal.toString());
            labelCanal.setVisibility(View.VISIBLE);
        }
        if(keyCode == KeyEvent.KEYCODE_2){
            montaNumeroCanal("2");
            labelCanal.setText(numeroCanal.toString());
            labelCanal.setVisibility(View.VISIBLE);
        }
        if(keyCode == KeyEvent.KEYCODE_3){
            montaNumeroCanal("3");
            labelCanal.setText(numeroCanal.toString());
            labelCanal.setVisibility(View.VISIBLE);
        }
        if(keyCode == KeyEvent.KEYCODE_4){
            montaNumeroCanal("4");
            labelCanal.setText(numeroCanal.toString());
            labelCanal.setVisibility(View.VISIBLE);
        }
        if(keyCode == KeyEvent.KEYCODE_5){
            montaNumeroCanal("5");
            labelCanal.setText(numeroCanal.toString());
            labelCanal.setVisibility(View.VISIBLE);
        }
        if(keyCode == KeyEvent.KEYCODE_6){
            montaNumeroCanal("6");
            labelCanal.setText(numeroCanal.toString());
            labelCanal.setVisibility(View.VISIBLE);
        }
        if(keyCode == KeyEvent.KEYCODE_7){
            montaNumeroCanal("7");
            labelCanal.setText(numeroCanal.toString());
            labelCanal.setVisibility(View.VISIBLE);
        }
        if(keyCode == KeyEvent.KEYCODE_8){
            montaNumeroCanal("8");
            labelCanal.setText(numeroCanal.toString());
            labelCanal.setVisibility(View.VISIBLE);
        }
        if(keyCode == KeyEvent.KEYCODE_9){
            montaNumeroCanal("9");
            labelCanal.setText(numeroCanal.toString());
            labelCanal.setVisibility(View.VISIBLE);
        }

        // A new one-shot timer is scheduled on each key press, whether or not it is a digit. When
        // it fires after 2 seconds it calls mudaCanal if one to four digits are pending, and does
        // nothing with none. Example: '1' at 0 s and '2' at 1.5 s; the first timer fires at 2 s
        // and looks up "12", and the second finds numeroCanal empty.
        Timer timerNumeroCanal = new Timer();
        timerNumeroCanal.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task ends this timer's thread after its only run.
                timerNumeroCanal.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(numeroCanal.length() == 4){
                            mudaCanal();

                        }else if (numeroCanal.length() < 4){
                            switch (numeroCanal.length()){
                                case 1 : mudaCanal(); break;
                                case 2 : mudaCanal(); break;
                                case 3 : mudaCanal(); break;
                            }

                        }
                    }
                });
            }
        }, 2000);

        return super.onKeyDown(keyCode, event);
    }



    /**
     * Keeps at most four digits: typing 1, 2, 3, 4, 5 leaves "1234".
     */
    private void montaNumeroCanal(String numero){
        numeroCanal += numero;
        if (numeroCanal.length() > 4){
            numeroCanal = numeroCanal.substring(0,4);
        }
    }

    /**
     * Finds the channel whose name, before its first '-', equals the typed number; for example "12
     * - Esporte" matches "12". A match saves the old channel, moves canalInicial to that entry and
     * plays it, and clears numeroCanal, which skips the toast and stops later entries from
     * matching. Without a match, a toast names the missing number. Both paths clear the digits and
     * hide the label.
     */
    private void mudaCanal(){
        int ix= 0;
        for(String can:canais){
            // ix counts entries from 1, so the matching entry's index is ix - 1.
            ix++;
            if (!(can.equals("") || can.equals("EXTM3U Albdroid TV"))){
                String[] nomeDividido = getNomeCanal(can).split("\\-");
                if(nomeDividido[0].trim().equals(numeroCanal)){
                    SalvaUltimoCanal(nome_Canal,VideoURL);
                    VideoViewActivity.canalInicial = ix-1;
                    VideoURL = getUrlCanal(canais[canalInicial]);
                    nome_Canal = getNomeCanal(canais[canalInicial]);
                    numeroCanal = "";
                    GetEpg();
                    timerEpg.cancel();
                    timerEpg = new Timer();
                    timerEpg.schedule(new RemindTask(), 5000);
                    rodaStreaming();
                }
            }
        }
        if (!numeroCanal.equals("")){
            Toast.makeText(getApplicationContext(),"O canal " + numeroCanal + " não existe!",Toast.LENGTH_SHORT).show();
        }
        numeroCanal = "";
        labelCanal.setText("");
        labelCanal.setVisibility(View.INVISIBLE);
    }


    /**
     * Plays VideoURL through a fresh extractor source wrapped to loop, replacing whatever was
     * prepared before, then starts the guide fetch. The error handler retries the same URL while a
     * network is up. With no network it calls SemConexao, unless the no-connection flag is already
     * set.
     */
    private void rodaStreaming() {

        Uri uri = Uri.parse(VideoViewActivity.this.VideoURL);

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Keeps the first 16 characters of the user-agent that Util.getUserAgent builds; substring
        // throws if that string is shorter.
        String userAgent = Util.getUserAgent(this, "tenp4r6t9babqhej").substring(0,16);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The two nulls give the source no event handler and no listener.
        MediaSource videoSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
        // Looping restarts the source from its beginning whenever it ends.
        final LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);


        player.prepare(loopingSource);
        player.setPlayWhenReady(true);
        player.removeListener(ouvintePlayer);
        ouvintePlayer = new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

                if (VerificaConexao() == true) {
                    rodaStreaming();
                } else {
                    if (TelaSemConexao.ErroConexaoVideoView.erroConexao == false) {
                        SemConexao();
                    }

                }
            }

            @Override
            public void onPositionDiscontinuity() {

            }

        };
        player.addListener(ouvintePlayer);



        GetEpg();
    }

    /**
     * Hands the current URL and name to TelaSemConexao through its static fields, opens that
     * screen and finishes this one; onCreate reads them back when the flag is set.
     */
    private void SemConexao() {

        TelaSemConexao.ErroConexaoVideoView.erroConexao = true;
        TelaSemConexao.ErroConexaoVideoView.VideoUrl = VideoViewActivity.this.VideoURL;
        TelaSemConexao.ErroConexaoVideoView.NomeCanal = VideoViewActivity.this.nome_Canal;
        Intent intent = new Intent(VideoViewActivity.this, TelaSemConexao.class);
        startActivity(intent);
        finish();

    }

    /**
     * Counts entries that contain "http", which are the playable channels.
     */
    private int contaCanais(String[] canais1) {
        int cont = 0;

        for (int i = 0; i < canais1.length; i++) {
            if (canais1[i].indexOf("http") != -1) {
                cont++;
            }
        }

        return cont;
    }

    /**
     * Index of the first entry containing "http", or 0 when none does. It is the lower bound for
     * channel wrapping.
     */
    private int getCanalIni(String[] canais1) {
        int cont = 0;

        for (int i = 0; i < canais1.length; i++) {
            if (canais1[i].indexOf("http") != -1) {
                cont = i;
                break;
            }
        }

        return cont;
    }

    private String getUrlCanal(String canal) {
        String url = canal.substring(canal.indexOf("http"));
        return url;
    }

    /**
     * Text between the first comma and the first "http"; for the example above that is "Canal 1 ",
     * with its trailing space kept. Callers that build URLs from it strip spaces first.
     */
    private String getNomeCanal(String canal) {
        String nomeCanal = canal.substring(canal.indexOf(",") + 1, canal.indexOf("http"));
        return nomeCanal;
    }


    private GestureDetectorCompat mDetector ;


    /**
     * Each touch goes to the gesture detector first, then to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    /**
     * A horizontal swipe of more than 50 px changes channel: right to left (start x larger) goes
     * forward, and left to right goes back. Shorter swipes change nothing but are still reported
     * as consumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if(e1.getX() - e2.getX() > 50){
            flagControlaCanais = '+';
            AvancaCanal();
        }else if (e2.getX() - e1.getX() > 50){
            flagControlaCanais = '-';
            RetornaCanal();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        ControlaMenu();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    /**
     * Steps forward with the same wrap as the Up key, refreshes the guide, restarts the overlay
     * timer and plays.
     */
    public void AvancaCanal(){

        VideoViewActivity.canalInicial++;

        if (canalInicial < canais.length) {
            VideoURL = getUrlCanal(canais[VideoViewActivity.canalInicial]);
            nome_Canal = getNomeCanal(canais[VideoViewActivity.canalInicial]);
        } else if (canalInicial >= canais.length) {
            VideoViewActivity.canalInicial = getCanalIni(canais);
            VideoURL = getUrlCanal(canais[VideoViewActivity.canalInicial]);
            nome_Canal = getNomeCanal(canais[VideoViewActivity.canalInicial]);
        }
        GetEpg();
        timerEpg.cancel();
        timerEpg = new Timer();
        timerEpg.schedule(new RemindTask(), 5000);
        rodaStreaming();
    }

    /**
     * Steps back, wrapping from below the first playable entry to the last entry.
     */
    public void RetornaCanal(){

        VideoViewActivity.canalInicial--;

        if (canalInicial >= getCanalIni(canais) ) {
            VideoURL = getUrlCanal(canais[VideoViewActivity.canalInicial]);
            nome_Canal = getNomeCanal(canais[VideoViewActivity.canalInicial]);
        } else if (canalInicial < getCanalIni(canais)) {
            VideoViewActivity.canalInicial = canais.length - 1;
            VideoURL = getUrlCanal(canais[VideoViewActivity.canalInicial]);
            nome_Canal = getNomeCanal(canais[VideoViewActivity.canalInicial]);
        }
        GetEpg();
        timerEpg.cancel();
        timerEpg = new Timer();
        timerEpg.schedule(new RemindTask(), 5000);
        rodaStreaming();
    }


    /**
     * Runs on the timer thread, so it posts to the UI thread to hide the guide overlay views; the
     * synopsis views are left as they are.
     */
    class RemindTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    imgepg = findViewById(R.id.imgepg);
                    imgepg.setVisibility(View.GONE);

                    imglogoepg = findViewById(R.id.imglogoepg);
                    imglogoepg.setVisibility(View.GONE);

                    epgprog1 = findViewById(R.id.prog1);
                    epgprog1.setVisibility(View.GONE);

                    epgprog2 = findViewById(R.id.prog2);
                    epgprog2.setVisibility(View.GONE);

                    epgnrnomecanal = findViewById(R.id.nr_nome_canal);
                    epgnrnomecanal.setVisibility(View.GONE);

                }
            });
        }
    }


    /**
     * Ticks every second on a timer thread and posts to the UI thread. When AtualizaTempo reports
     * the countdown is over, it stops the timer and hides the tutorial image.
     */
    private void TimerTutorial(){
        final Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(VideoViewActivity.this.AtualizaTempo() == false){
                                timer.cancel();
                                findViewById(R.id.imgtutorial).setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000, 1000);
    }

    /**
     * Decrements segundos and returns false only on reaching exactly 0; starting from 7, the
     * seventh call returns false.
     */
    public boolean AtualizaTempo(){
        segundos--;
        if(segundos != 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Fetches the current channel's guide text on a new thread, reading nome_Canal when the thread
     * runs. The body is split on '@'. With three or more parts, any " - S" tail is cut from the
     * first two and SetProgramacaoEpg gets the first three; otherwise it gets empty strings.
     * Example: "A - S1@B@C" gives "A", "B", "C". An IOException shows nothing.
     */
    private void GetEpg(){

        new Thread(new Runnable() {

            public void run() {

                URL url = null;
                HttpURLConnection urlConnection ;
                BufferedInputStream bufin;
                BufferedReader reader;
                String line;
                String[] epg;
                String canal = "";

                try {
                    canal = nome_Canal.trim().replace(" ", "");
                    String[] responseEpg = {""};
                    url = new URL(server1+ "/epg/epg_z3_teste.php?nome_canal="+canal.trim().replace(" ", ""));

                    urlConnection = (HttpURLConnection) url.openConnection();
                    bufin = new BufferedInputStream(urlConnection.getInputStream());
                    reader = new BufferedReader(new InputStreamReader(bufin));
                    while ((line = reader.readLine()) != null) {
                        responseEpg[0] += line;
                    }
                    urlConnection.disconnect();
                    epg = responseEpg[0].split("@");

                    if (epg.length > 2) {
                        if (epg[0].contains(" - S")) {
                            epg[0] = epg[0].split(" - S")[0];
                        }

                        if (epg[1].contains(" - S")) {
                            epg[1] = epg[1].split(" - S")[0];
                        }

                        SetProgramacaoEpg(epg[0], epg[1], epg[2]);
                    } else {
                        SetProgramacaoEpg("", "", "");
                    }

                }catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Fills and shows the guide overlay on the UI thread. It downloads the channel logo and the
     * guide text from the same endpoint GetEpg used, splits the text on '|', and keeps the
     * synopsis panel hidden. An IOException skips making the views visible.
     */
    private void SetProgramacaoEpg(String epg1, String epg2,String sinopse ) {

        runOnUiThread(new Runnable() {

            public void run() {

                ImageView imglogo ;
                ImageView imgepg;
                TextView nr_nome_canal;
                TextView  prog1;
                TextView  prog2;
                Bitmap bitmap ;

                String[] epg ;
                String canal ;
                String line;
                String resposta = null;
                URL url = null;
                HttpURLConnection urlConnection ;
                BufferedInputStream bufin;
                BufferedReader reader;
                canal = nome_Canal.trim().replace(" ","");

                try {

                    imglogo = findViewById(R.id.imglogoepg);

                    imgepg = findViewById(R.id.imgepg);
                    nr_nome_canal = findViewById(R.id.nr_nome_canal);
                    prog1 = findViewById(R.id.prog1);
                    prog2 = findViewById(R.id.prog2);

                        // A null bitmap, for example when the body is not an image, falls back to
                        // the bundled icon.
                        bitmap = BitmapFactory.decodeStream(new URL(server1+ "/epg/epg_z.php?nome_canal="+canal.trim().replace(" ","")).openConnection().getInputStream());
                        if(bitmap != null) {
                            imglogo.setImageBitmap(bitmap);
                        }else{
                            imglogo.setImageResource(R.drawable.icone);
                        }

                    url = new URL(server1+"/epg/epg_z3_teste.php?nome_canal="+canal.trim().replace(" ",""));

                    urlConnection = (HttpURLConnection) url.openConnection();
                    bufin = new BufferedInputStream(urlConnection.getInputStream());
                    reader = new BufferedReader(new InputStreamReader(bufin));
                    // the response is appended to a null string, so it starts with "null"
                    while ((line = reader.readLine()) != null) {
                        resposta += line;
                    }
                    urlConnection.disconnect();

                // Example: a body of "A|B|C|D" becomes "nullA|B|C|D", giving prog1 "A", prog2 "B"
                // and both synopsis lines. "A|B" gives the two programmes plus the
                // unavailable-synopsis text, and a body without '|' shows the unavailable texts.
                if (resposta != null && resposta.split("\\|").length > 1 && !resposta.equals("null|||") ){

                   epg  = resposta.split("\\|");
                    nr_nome_canal.setText(VideoViewActivity.this.nome_Canal);
                    // Only the first part carries the "null" prefix, so only it is cleaned.
                    prog1.setText(epg[0].replace("null",""));
                    prog2.setText(epg[1]);

                    if(epg.length == 4){
                        VideoViewActivity.this.sinopse1.setText(epg[2]);
                        VideoViewActivity.this.sinopse2.setText(epg[3]);

                    }else{
                        VideoViewActivity.this.sinopse1.setText("Sinopse Indisponível");
                        VideoViewActivity.this.sinopse2.setText("Sinopse Indisponível");
                    }

                }else{
                    nr_nome_canal.setText(VideoViewActivity.this.nome_Canal);
                    prog1.setText("Programação Indisponível");
                    prog2.setText("Programação Indisponível");
                    VideoViewActivity.this.sinopse1.setText("Sinopse Indisponível");
                    VideoViewActivity.this.sinopse2.setText("Sinopse Indisponível");
                }

                    // Shows the main overlay and keeps the synopsis panel hidden; RemindTask hides
                    // the overlay again later.
                    imglogo.setVisibility(View.VISIBLE);
                    imgepg.setVisibility(View.VISIBLE);
                    prog1.setVisibility(View.VISIBLE);
                    prog2.setVisibility(View.VISIBLE);
                    nr_nome_canal.setVisibility(View.VISIBLE);
                    VideoViewActivity.this.imgsinopse.setVisibility(View.INVISIBLE);
                    VideoViewActivity.this.imglogoepgsinopse.setVisibility(View.INVISIBLE);
                    VideoViewActivity.this.epgnrnomecanalsinopse.setVisibility(View.INVISIBLE);
                    VideoViewActivity.this.epgprog1sinopse.setVisibility(View.INVISIBLE);
                    VideoViewActivity.this.epgprog2sinopse.setVisibility(View.INVISIBLE);
                    VideoViewActivity.this.sinopse1.setVisibility(View.INVISIBLE);
                    VideoViewActivity.this.sinopse2.setVisibility(View.INVISIBLE);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });



    }


    /**
     * Login data shared through static fields. usuario and senha are read by the connection and
     * heartbeat requests, and InsereNovaConexao sets id_usuario.
     */
    public static class UsuarioPlayer {
        public static String id_usuario = "";
        public static String senha = "";
        public static String usuario = "";
    }

    /**
     * Static counters: ControlaMenu records the chosen channel name and increments vezes on each
     * menu pick.
     */
    public static class DoubleClick {
        public static String Canal = "";
        public static long hora;
        public static int vezes;
    }

    /**
     * Returns the first line of the activation file, or "" when the file is missing, unreadable or
     * empty.
     */
    private String LerCodigoAtivacao() {

        String line = new String();

        try
        {
            FileInputStream fIn = openFileInput("config_"+getString(R.string.file_config));
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffreader = new BufferedReader(isr);

             line = buffreader.readLine();
            fIn.close();
        }catch (IOException e){
            e.printStackTrace();
        }

        if(line == null){
            line = "";
        }

        return line;
    }

    /**
     * Overwrites the last-channel file with "name|url". Callers pass the channel being left, just
     * before they switch.
     */
    public void SalvaUltimoCanal(String nome_canal,String url){
        String arquivo = "config_ultimo_canal_"+getString(R.string.file_config);
        String escrita = "";

        escrita = nome_canal + "|" + url;

        try {
            FileOutputStream fOut = openFileOutput(arquivo, MODE_PRIVATE);
            fOut.write(escrita.getBytes());
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first line of the last-channel file. It returns "" on IOException, but null when
     * the file exists and is empty.
     */
    private String LerUltimoCanal() {

        String line = new String();

        try
        {
            FileInputStream fIn = openFileInput("config_ultimo_canal_"+getString(R.string.file_config));
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffreader = new BufferedReader(isr);

            line = buffreader.readLine();
            fIn.close();
        }catch (IOException e){
            e.printStackTrace();
        }

        return line;
    }


    /**
     * True only when an active network exists and reports itself both available and connected.
     */
    public boolean VerificaConexao() {
        ConnectivityManager conectivtyManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conectivtyManager.getActiveNetworkInfo() != null && conectivtyManager.getActiveNetworkInfo().isAvailable() && conectivtyManager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Schedule lines for the dialog. The GetGradeEpg thread writes them, and they are read after
     * join, which makes that write visible to the caller.
     */
    String[] GradeEpg = {""};

    /**
     * Blocks the caller until the schedule download ends, drops the last element of the split
     * result and shows the rest as checkboxes in a right-docked dialog 60% wide. split always
     * returns at least one element, so pop never gets an empty array. A failed or empty download
     * leaves {""}, which pops to length 0 and shows the unavailable toast.
     */
    private void GradeEpg(String nomeCanal) {

        try {
            GetGradeEpg(nomeCanal).join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        GradeEpg = ArrayHelper.pop(GradeEpg);
        int sizeArrayGradeEpg = GradeEpg.length;

        if(sizeArrayGradeEpg > 0){
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.grade_epg, R.id.nome_programa,GradeEpg);

            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.GradeEpgTheme);

            // One flag per schedule row, given to the dialog as its starting checked state.
            final boolean[] checkedItens  = new boolean[GradeEpg.length];



            //VERIFICA SE  EXISTE PROXIMO PROGRAMA AGENDADO E CHECKA OS CHECKBOX
            String ag = LerAgendaPrograma();

            // Each line looks like "time - program". A row is pre-checked when any saved record
            // contains both trimmed halves, and the inner loop stops at the first such record.
            if (!ag.equals( "")){
                String[] agenda = ag.split("@");
                String[] horario;


                 for(int i =0 ;i< GradeEpg.length;i++){

                     for (int g = 0 ;g<agenda.length;g++){

                        horario = GradeEpg[i].split("-");
                        if (agenda[g].contains(horario[0].trim())&& agenda[g].contains(horario[1].trim())){
                            checkedItens[i] = true;
                            break ;
                        }else{
                            checkedItens[i] = false;
                        }

                    }

                }

            }else{
                // No saved schedule: all rows start unchecked.
                for(int i =0 ;i< GradeEpg.length;i++) {
                    checkedItens[i] = false;
                }
            }


            builder.setMultiChoiceItems(GradeEpg, checkedItens, new DialogInterface.OnMultiChoiceClickListener() {

                        // indexSelected contains the index of item (of which checkbox checked)
                        @Override
                        public void onClick(DialogInterface dialog, int indexSelected,
                                            boolean isChecked) {
                            if (isChecked) {
                                // If the user checked the item, add it to the schedule
                                String[] horario = GradeEpg[indexSelected].split("-");
                                // Parts are stored untrimmed. The uncheck branch rebuilds the
                                // record from the same untrimmed parts, so equals() can find it.
                                String hora = horario[0];
                                // The channel is stored without spaces, matching the name form
                                // used in the guide requests.
                                String canal = canalSelected.trim().replace(" ","");
                                String url = urlCanalSelected;
                                String programa = horario[1];
                                GravaAgendaPrograma(hora,canal,programa,url);
                            } else if (!isChecked) {
                                // Else, if the item is already in the schedule, remove it
                                String[] horario = GradeEpg[indexSelected].split("-");
                                String[] agendaEpg;
                                String agenda = LerAgendaPrograma();
                                agendaEpg = agenda.split("@");
                                int indexAgenda = -1;
                                for (int i = 0;i < agendaEpg.length;i++){
                                        // Exact match against "time|channel|program|url". A record
                                        // saved for another channel, or with different spacing, is
                                        // left alone.
                                        if(agendaEpg[i].equals(horario[0] + "|" + canalSelected.trim().replace(" ","") + "|" + horario[1] + "|" + urlCanalSelected) ){
                                            indexAgenda = i;
                                            break;
                                        }
                                }
                                if (indexAgenda != -1) {
                                    RetiraProgramaAgenda(indexAgenda);
                                }

                            }

                        }
                    });


            alertaGrade = builder.create();
            alertaGrade.getListView().setSelector(R.color.item_color_menu);
            alertaGrade.show();
            alertaGrade.getWindow().setGravity(Gravity.RIGHT);

            Rect rect = new Rect();
            Window window = VideoViewActivity.this.getWindow();

            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            // 60% of the visible frame wide, wider than the 40% channel menu it opens over.
            alertaGrade.getWindow().setLayout((int) (rect.width() * 0.6f), alertaGrade.getWindow().getAttributes().height);


            DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Only key releases act: Left closes the schedule and returns to the channel
                    // menu beneath it.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    }else{

                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            if(alertaGrade.isShowing()){
                                alertaGrade.dismiss();
                            }
                            return false;


                        }
                    }

                    return false;
                }
            };





            alertaGrade.setOnKeyListener(keyListener);

        }else{
            Toast.makeText(getApplicationContext(),"Programação indisponível para este canal!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the download thread and returns it so the caller can join it. The body has "<br>"
     * removed and is split on '@'; an IOException leaves {""}.
     */
    private Thread GetGradeEpg(final String nome_canal){

        Thread busca = new Thread(new Runnable() {


            public void run() {

                HttpURLConnection urlConnection ;
                BufferedInputStream bufin;
                BufferedReader reader;
                String line;
                String resposta = "";
                String canal;

                try {

                    canal = nome_canal.trim().replace(" ","");

                    urlConnection = (HttpURLConnection) new URL(server1+ "/epg/grade_epg/get_grade_epg.php?nome_canal="+canal.trim().replace(" ","")).openConnection();
                    bufin = new BufferedInputStream(urlConnection.getInputStream());
                    reader = new BufferedReader(new InputStreamReader(bufin));
                    while ((line = reader.readLine()) != null) {
                        resposta += line;
                    }
                    urlConnection.disconnect();
                    String removerBr = resposta.replace("<br>","");
                    GradeEpg = removerBr.split("@");

                } catch (IOException e) {
                    e.printStackTrace();
                    GradeEpg = new String[]{""};
                }

            }
        });
        busca.start();
        return busca;

    }

    /**
     * push returns a copy one element longer with x at the end. pop returns a copy without the
     * last element and throws for an empty array, since the new length would be -1.
     */
    public static class ArrayHelper{

        public static <T> T[] push(T[] a, T x) {
            T[] b = Arrays.copyOf(a, a.length + 1);
            b[b.length - 1] = x;
            return b;
        }
        public static <T> T[] pop(T[] a) {
            return Arrays.copyOf(a, a.length -1);
        }

    }

    //METODOS DE AGENDAMENTO DE PROGRAMA
    private void GravaAgendaPrograma(String horario,String canal, String programa, String url ) {

        // Adds one record "time|channel|program|url" by rewriting the whole file: read, split on
        // '@', push, clear, then append each record followed by '@'. When no file exists, the
        // starting array is a single null slot, which concatenation writes as "null", so the first
        // save gives "null@time|channel|program|url@". That placeholder stays first, which is why
        // RodaAgendamentoPrograma starts at index 1.
        String arquivo = "config_agendamento_"+getString(R.string.file_config);
        String escrita = horario + "|" + canal + "|" + programa + "|" + url;

        String agVal = LerAgendaPrograma();
        String[] agendaVal ;
        if(!agVal.equals("")){

            agendaVal = agVal.split("@");
        }else{
            agendaVal = new String[1];
        }

        agendaVal = ArrayHelper.push(agendaVal,escrita);

        // The file is cleared, then each record is written in append mode, with one open per
        // record.
        LimpaAgendaPrograma();

        for (int x = 0; x < agendaVal.length; x++) {

            try {
                FileOutputStream fOut = openFileOutput(arquivo, MODE_PRIVATE | Context.MODE_APPEND);
                fOut.write((agendaVal[x] + "@").getBytes());
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



    }


    /**
     * Returns the single line holding all records, or "" when the file does not exist. Records are
     * '@'-separated with no line breaks, so one readLine gets them all.
     */
    private String LerAgendaPrograma() {

        String line = new String();


        try
        {
            FileInputStream fIn = openFileInput("config_agendamento_"+getString(R.string.file_config));
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffreader = new BufferedReader(isr);

            line = buffreader.readLine();
           fIn.close();
        }catch (IOException e){
            e.printStackTrace();

        }

        return line;
    }

    /**
     * Truncates the schedule file to zero bytes.
     */
    private void LimpaAgendaPrograma(){
        String arquivo = "config_agendamento_"+getString(R.string.file_config);
        try {
            FileOutputStream fOut = openFileOutput(arquivo, MODE_PRIVATE);
            fOut.write("".getBytes());
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the record at a position in the '@'-split list and rewrites the rest. The index must
     * come from that same split, as in the schedule dialog's uncheck handler.
     */
    private void RetiraProgramaAgenda(int index){
        String arquivo = "config_agendamento_"+getString(R.string.file_config);

        String agenda = LerAgendaPrograma();
        String[] agendaN = agenda.split("@");

        ArrayList<String> agendaNovo = new ArrayList<String>(Arrays.asList(agendaN));

        agendaNovo.remove(index);



        LimpaAgendaPrograma();


        for (int x = 0; x < agendaNovo.size(); x++) {


            try {
                FileOutputStream fOut = openFileOutput(arquivo, MODE_PRIVATE | Context.MODE_APPEND);
                fOut.write((agendaNovo.get(x) + "@").getBytes());
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Called every second. A record's time must be "dd/MM HH:mm:ss" with one space; the current
     * year is inserted and the result compared with now, formatted as "dd/MM/yyyy HH:mm:ss", so a
     * record fires only in the one second it names. At most one dialog is shown per call. "SIM"
     * plays the record's URL under its stored channel name without moving canalInicial.
     */
    private void RodaAgendamentoPrograma(){

        Date dataAtual = Calendar.getInstance().getTime();
        SimpleDateFormat formatoAno = new SimpleDateFormat("yyyy");
        String ano = formatoAno.format(dataAtual);
        SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String dataHora = formatoData.format(dataAtual);
        AlertDialog.Builder alerta  =  new AlertDialog.Builder(this);

        String ag = LerAgendaPrograma();

        if (!ag.equals("")){
            final String[] array_agenda = ag.split("@");

            // Index 0 is skipped because it holds the placeholder written by GravaAgendaPrograma.
            for (int i = 1;i < array_agenda.length;i++){
                String[] horarios = array_agenda[i].split("\\|");
                String[] horaProg = horarios[0].split(" ");
                horarios[0] = horaProg[0] +"/"+ ano + " " + horaProg[1];
                if(horarios[0].equals(dataHora)) {
                    String[] viewInfo = array_agenda[i].split("\\|");
                    alerta.setMessage("O Programa "+ viewInfo[2] + " esta agendado para as "+ viewInfo[0] +" no canal "+ viewInfo[1] +". Deseja Assistir?");
                    alerta.setTitle(getString(R.string.app_name));

                    final int finalI = i;
                    alerta.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] viewInfo = array_agenda[finalI].split("\\|");
                            nome_Canal = viewInfo[1];
                            VideoURL = viewInfo[3];
                            rodaStreaming();
                        }
                    });

                    alerta.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                  alerta.create().show();
                  return;

                }



            }
        }

    }

    /**
     * Runs on the timer thread and posts both jobs to the UI thread, where the schedule dialog can
     * be built.
     */
    TimerTask timerTask_agendamento = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    RodaAgendamentoPrograma();
                    AtualizaPulso();
                }
            });
        }
    };

    /**
     * Sends the user name to the connection endpoint and keeps the whole response body as
     * UsuarioPlayer.id_usuario for AtualizaPulso. On failure the id keeps its previous value.
     */
    public void InsereNovaConexao(){
        URL url = null;
        String usuario = VideoViewActivity.UsuarioPlayer.usuario;
        String line = "";
        String id_usuarioN = "";
        HttpURLConnection urlConnection ;
        BufferedInputStream bufin;
        BufferedReader reader;

        try {
            url = new URL(server1+"/webtv/novo/controle_acesso/inserir_nova_conexao.php?usuario="+usuario);

            urlConnection = (HttpURLConnection) url.openConnection();
            bufin = new BufferedInputStream(urlConnection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(bufin));
            while ((line = reader.readLine()) != null) {
                id_usuarioN += line;
            }
            urlConnection.disconnect();
            UsuarioPlayer.id_usuario =  id_usuarioN;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Heartbeat sent every second with the connection id and the login data. The body is read to
     * the end, and nothing from it is kept or checked; errors are only logged.
     */
    public void AtualizaPulso(){

        URL url = null;
        String usuario = VideoViewActivity.UsuarioPlayer.usuario;
        String senha = VideoViewActivity.UsuarioPlayer.senha;
        String id_usuario = VideoViewActivity.UsuarioPlayer.id_usuario;

        String line = "";
        HttpURLConnection urlConnection ;

        BufferedInputStream bufin;
        BufferedReader reader;

        try {
            url = new URL(server1+"/webtv/novo/controle_acesso/drm.php?id_s="+id_usuario+"&email="+usuario+"&senha="+senha);

            urlConnection = (HttpURLConnection) url.openConnection();
            bufin = new BufferedInputStream(urlConnection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(bufin));
            while ((line = reader.readLine()) != null) {
                line += line;
            }
            urlConnection.disconnect();


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
