/*
 * Logs in through the real screen against the simulated server: a known user lands on channel 1
 * with its guide filled in, and a wrong password keeps the login screen with the error toast.
 */
package com.mivenor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TelaLoginActivityTest extends Apoio {

    @Test
    public void usuarioConhecidoEntraETocaOPrimeiroCanalComOGuia() {
        VideoViewActivity player = entrar();

        assertEquals(STREAM + "1.ts", tocando());
        assertEquals("001 - TV Brasil", texto(player, R.id.nr_nome_canal));
        assertEquals("20:00 Jornal da Noite", texto(player, R.id.prog1));
        assertEquals("21:00 Novela das Nove", texto(player, R.id.prog2));
        assertEquals("As notícias do dia no Brasil e no mundo.", texto(player, R.id.sinopse1));
    }

    @Test
    public void senhaErradaFicaNoLoginComAviso() {
        // entrar returns null because the failed login started no activity.
        assertNull(entrar(abrirLogin(), USUARIO, "errada"));
        assertEquals("Usuário ou senha incorretos!", ShadowToast.getTextOfLatestToast());
    }
}
