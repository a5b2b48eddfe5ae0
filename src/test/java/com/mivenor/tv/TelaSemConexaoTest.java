package com.mivenor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelaSemConexaoTest extends Apoio {

    @Test
    public void semRedeOStreamQueFalhaAbreATelaETentarDeNovoVoltaAoCanal() throws Exception {
        VideoViewActivity player = entrar();
        shadowOf((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        servidor.parar();

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        esperar(500);
        Activity semConexao = abrirProxima(player);
        assertTrue(semConexao instanceof TelaSemConexao);
        assertTrue(player.isFinishing());

        iniciarServidor();
        semConexao.findViewById(R.id.btn_tentar_novamente).performClick();
        Activity denovo = abrirProxima(semConexao);
        assertTrue(denovo instanceof VideoViewActivity);
        assertTrue(semConexao.isFinishing());
        assertEquals("http://127.0.0.1:8089/streams/2.ts", tocando());
        assertEquals("002 - Canal Esporte", ((TextView) denovo.findViewById(R.id.nr_nome_canal)).getText().toString());
    }
}
