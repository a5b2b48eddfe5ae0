/*
 * Drives the player as a remote or a touch screen would. Up and down keys and swipes step through
 * the six channels and wrap at both ends, typed digits choose a channel after a pause, the guide
 * and the tutorial hide on timers, and volume keys move the music stream. The activity lifecycle
 * pauses, resumes and releases the player. tocando() reads the last URL logged under
 * SimpleExoPlayer, so each check is on what was prepared.
 */
package com.mivenor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;


/** Os trabalhos do player: troca de canal, número do canal, guia, volume e pausa. */
@RunWith(RobolectricTestRunner.class)
public class ZapeamentoTest extends Apoio {

    @Test
    public void controleTrocaDeCanalDandoAVoltaNasPontasEGuardaOCanalDeixado() throws Exception {
        VideoViewActivity player = entrar();

        tecla(player, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(STREAM + "2.ts", tocando());
        // The file keeps the channel that was left, as name|URL: after moving up from 1 it names
        // channel 1.
        assertEquals("001 - TV Brasil|" + STREAM + "1.ts", ler("config_ultimo_canal_mivenor_tv"));

        tecla(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(STREAM + "1.ts", tocando());
        // Down from channel 1 wraps to the last channel, 6; channel up from 6 wraps back to 1.
        tecla(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(STREAM + "6.ts", tocando());
        tecla(player, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(STREAM + "1.ts", tocando());
        tecla(player, KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals(STREAM + "6.ts", tocando());

        // com a rede no ar, um erro no stream faz o player preparar o canal de novo, uma vez só
        servidor.parar();
        // The key is sent directly rather than through tecla, so the looper is not idled before
        // the log count is taken.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        int preparados = ShadowLog.getLogsForTag("SimpleExoPlayer").size();
        Thread.sleep(1000); // o erro espera a thread principal
        iniciarServidor();
        esperar(1000);
        // Exactly one extra prepare: the retry of channel 1 after the error.
        assertEquals(preparados + 1, ShadowLog.getLogsForTag("SimpleExoPlayer").size());
        assertEquals(STREAM + "1.ts", tocando());
    }

    private static void arrastar(VideoViewActivity player, float deX, float paraX) {
        long t = SystemClock.uptimeMillis();
        // A horizontal drag at y = 300: right to left (600 to 100) moves up a channel, and left to
        // right moves down.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, deX, 300, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (deX + paraX) / 2, 300, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, paraX, 300, 0));
        esperar(300);
    }

    @Test
    public void gestosTrocamDeCanalEToqueLongoAbreOMenu() {
        VideoViewActivity player = entrar();

        arrastar(player, 600, 100);
        assertEquals(STREAM + "2.ts", tocando());
        arrastar(player, 100, 600);
        assertEquals(STREAM + "1.ts", tocando());

        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        // Holding for one second with no ACTION_UP counts as a long press and opens the menu
        // dialog.
        shadowOf(player.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void numeroDoCanalTocaOCanalDoisSegundosDepoisOuAvisaQueNaoExiste() {
        VideoViewActivity player = entrar();
        TextView labelCanal = (TextView) player.findViewById(R.id.labelCanal);

        // The digits show as typed while channel 1 keeps playing; the switch comes only after the
        // two-second wait.
        tecla(player, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_3);
        assertEquals("003", labelCanal.getText().toString());
        assertEquals(View.VISIBLE, labelCanal.getVisibility());
        assertEquals(STREAM + "1.ts", tocando());
        esperar(2000);
        assertEquals(STREAM + "3.ts", tocando());
        assertEquals(View.INVISIBLE, labelCanal.getVisibility());

        // A single 9 names none of the six channels, so after the wait a toast appears and 3.ts
        // keeps playing.
        tecla(player, KeyEvent.KEYCODE_9);
        esperar(2000);
        assertEquals("O canal 9 não existe!", ShadowToast.getTextOfLatestToast());
        assertEquals(STREAM + "3.ts", tocando());
    }

    @Test
    public void guiaMostraOCanalEOsProgramasESomeCincoSegundosDepoisETutorialSomeEmSete() {
        VideoViewActivity player = entrar();
        assertEquals(View.VISIBLE, player.findViewById(R.id.imgtutorial).getVisibility());
        tecla(player, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2);
        // Waits past the two-second digit delay so that channel 2 and its guide are showing.
        esperar(2500);

        assertEquals("002 - Canal Esporte", texto(player, R.id.nr_nome_canal));
        assertEquals("19:30 Futebol ao Vivo", texto(player, R.id.prog1));
        assertEquals("22:00 Mesa Redonda", texto(player, R.id.prog2));
        assertEquals("Os comentaristas analisam a rodada.", texto(player, R.id.sinopse2));
        assertEquals(View.VISIBLE, player.findViewById(R.id.prog1).getVisibility());

        // Three channel-down presses go 2 → 1 → 6 → 5.
        tecla(player, KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN);
        esperar(500);
        assertEquals("005 - Desenhos", texto(player, R.id.nr_nome_canal));
        // Channel 5 has no guide on the simulated server, so placeholder texts appear.
        assertEquals("Programação Indisponível", texto(player, R.id.prog1));
        assertEquals("Sinopse Indisponível", texto(player, R.id.sinopse1));

        // 5.2 s after the last change, the guide and its image are gone; about 8.8 s have passed
        // since entrar returned, so the tutorial is gone too.
        esperar(5200);
        assertEquals(View.GONE, player.findViewById(R.id.prog1).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.imgepg).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.imgtutorial).getVisibility());
    }

    @Test
    public void teclasDeVolumeMudamOVolumeDaMusica() {
        VideoViewActivity player = entrar();
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5, so one step up gives 6 and two steps down give 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        tecla(player, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tecla(player, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void pausaParaOPlayerRetomaTocaDeNovoEDestruirLibera() throws Exception {
        entrar();
        // Reads the activity's private player field through the controller of the last screen
        // opened.
        SimpleExoPlayer exoPlayer = ReflectionHelpers.getField(controle.get(), "player");
        assertTrue(exoPlayer.getPlayWhenReady());

        controle.pause();
        assertFalse(exoPlayer.getPlayWhenReady());
        controle.resume();
        assertTrue(exoPlayer.getPlayWhenReady());
        assertEquals(ExoPlayer.STATE_READY, exoPlayer.getPlaybackState());
        // Pause, stop and destroy in order; after destroy the player reports STATE_IDLE.
        controle.pause().stop().destroy();
        assertEquals(ExoPlayer.STATE_IDLE, exoPlayer.getPlaybackState());

        // destruído, o player não pergunta mais pelos programas agendados
        String agora = new SimpleDateFormat("dd/MM HH:mm:ss").format(new Date(System.currentTimeMillis() + 1500));
        // An entry due 1.5 s later, written after destruction; waiting 2.5 s lets it fall due.
        gravar("config_agendamento_mivenor_tv", "null@" + agora + "|002-CanalEsporte|Futebol ao Vivo|" + STREAM + "2.ts@");
        esperar(2500);
        // Null means no dialog was shown at any point in this test, so no question appeared.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
