/*
 * Follows a stream failure with no network: the player hands over to TelaSemConexao and finishes.
 * Retrying after the server is back reopens the player on the channel that failed.
 */
package com.mivenor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelaSemConexaoTest extends Apoio {

    @Test
    public void semRedeOStreamQueFalhaAbreATelaETentarDeNovoVoltaAoCanal() throws Exception {
        VideoViewActivity player = entrar();
        // The network state and the server are both taken down, so the error on the next channel
        // is not retried in place.
        shadowOf((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        servidor.parar();

        tecla(player, KeyEvent.KEYCODE_DPAD_UP);
        Activity semConexao = abrirProxima(player);
        assertTrue(semConexao instanceof TelaSemConexao);
        assertTrue(player.isFinishing());

        iniciarServidor();
        semConexao.findViewById(R.id.btn_tentar_novamente).performClick();
        Activity denovo = abrirProxima(semConexao);
        assertTrue(denovo instanceof VideoViewActivity);
        assertTrue(semConexao.isFinishing());
        // Channel 2 is the one the up key moved to just before the failure.
        assertEquals(STREAM + "2.ts", tocando());
        assertEquals("002 - Canal Esporte", texto(denovo, R.id.nr_nome_canal));
    }
}
