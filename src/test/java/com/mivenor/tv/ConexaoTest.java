/*
 * Checks what login sets off besides playback: registering the connection with the server, a pulse
 * counted per user id, and a validity request whose form depends on the plan suffix saved in the
 * activation file.
 */
package com.mivenor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** O registro da conexão, o pulso e a validade da ativação. */
@RunWith(RobolectricTestRunner.class)
public class ConexaoTest extends Apoio {

    @Test
    public void registraAConexaoEMandaOPulsoACadaSegundo() {
        entrar();
        String id = VideoViewActivity.UsuarioPlayer.id_usuario;
        assertTrue(servidor.pedidos.contains("/webtv/novo/controle_acesso/inserir_nova_conexao.php?usuario=" + USUARIO));

        // At about one pulse per second, 2.5 s should give at least two, leaving room for timing.
        esperar(2500);
        assertTrue(servidor.pulsos.get(id) >= 2);
    }

    /**
     * The activation file holds code|plan and is written before entrar so it is in place when the
     * player starts.
     */
    private static VideoViewActivity entrarComAtivacao(String ativacao) throws Exception {
        gravar("config_mivenor_tv", ativacao);
        return entrar();
    }

    @Test
    public void ativacaoPreOuCrePerguntaAValidadeEPosNao() throws Exception {
        VideoViewActivity player = entrarComAtivacao("MVN-7731|pre");
        assertEquals("Código MVN-7731 recusado: validade não confirmada", player.getTitle().toString());
        assertTrue(servidor.pedidos.contains("/php/prepago/app/verificavalidade.php?getexpiracao=getexpiracao&codigo=MVN-7731"));

        entrarComAtivacao("MVN-7731|cre");
        assertTrue(servidor.pedidos.contains("/php/prepago/app/verificavalidade.php?getexpiracaocre=getexpiracaocre&codigo=MVN-7731"));

        // Cleared so that requests from the earlier logins cannot hide whether pos sends a
        // validity request.
        servidor.pedidos.clear();
        entrarComAtivacao("MVN-7731|pos");
        assertFalse(servidor.pedidos.toString().contains("verificavalidade"));
    }
}
