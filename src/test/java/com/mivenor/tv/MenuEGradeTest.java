/*
 * Drives the channel menu opened with the centre key: its CustomListAdapter list, the locked sixth
 * channel, and the programme grid opened with the right key. Picking a grid entry schedules it in
 * config_agendamento_mivenor_tv and picking it again removes it. The last test writes that file
 * itself and waits for the player's question at each scheduled time. The helpers keep idling the
 * main looper because icons, grids and alarms arrive from threads and timers.
 */
package com.mivenor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** O menu de canais, o canal bloqueado, a grade de programação e os programas agendados. */
@RunWith(RobolectricTestRunner.class)
public class MenuEGradeTest extends Apoio {

    /**
     * Today as dd/MM, the prefix that grid items and scheduled entries carry.
     */
    private static final String DIA = new SimpleDateFormat("dd/MM").format(new Date());

    private static AlertDialog abrirMenu(VideoViewActivity player) {
        // Polls up to 50 × 100 ms = 5 s until all six icons have loaded, so the menu is not opened
        // before they arrive.
        for (int i = 0; i < 50 && player.iconesCanais.size() < 6; i++) {
            esperar(100); // os ícones do menu chegam numa thread
        }
        tecla(player, KeyEvent.KEYCODE_DPAD_CENTER);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void escolher(AlertDialog dialogo, int posicao) {
        // A null view is accepted; the position is passed as both position and id.
        dialogo.getListView().performItemClick(null, posicao, posicao);
        esperar(300);
    }

    @Test
    public void menuListaOsCanaisComIconesMarcaOAtualETocaOEscolhido() throws Exception {
        VideoViewActivity player = entrar();
        // Written after login, yet its code still reaches the notification request checked below.
        gravar("config_mivenor_tv", "MVN-7731|pos");
        AlertDialog menu = abrirMenu(player);

        ListView lista = menu.getListView();
        assertTrue(lista.getAdapter() instanceof CustomListAdapter);
        assertEquals(6, lista.getAdapter().getCount());
        assertEquals("001 - TV Brasil", lista.getAdapter().getItem(0));
        assertEquals("SEXPRIVE HD", lista.getAdapter().getItem(5));
        // The first channel is checked because it is the one playing after login.
        assertEquals(0, lista.getCheckedItemPosition());
        assertTrue(servidor.pedidos.contains("/php/verificanotificacaocliente.php?verificanotificacaocliente=verificanotificacaocliente&token=MVN-7731|pos"));

        escolher(menu, 2);
        // Position 2 is the third channel, streamed as 3.ts.
        assertEquals(STREAM + "3.ts", tocando());
    }

    @Test
    public void canalBloqueadoSoTocaComASenha() {
        VideoViewActivity player = entrar();
        AlertDialog menu = abrirMenu(player);

        escolher(menu, 5);
        AlertDialog senha = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(senha).getView()).setText("1234");
        senha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(300);
        // A wrong password shows a toast and leaves channel 1 playing; the menu is then picked
        // again for a second try.
        assertEquals("Senha Inválida!", ShadowToast.getTextOfLatestToast());
        assertEquals(STREAM + "1.ts", tocando());

        escolher(menu, 5);
        senha = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(senha).getView()).setText("6969");
        senha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(300);
        // With the password the player expects, the locked channel plays 6.ts.
        assertEquals(STREAM + "6.ts", tocando());
    }

    private static AlertDialog abrirGrade(AlertDialog menu, int canal) {
        // The key goes to the menu dialog, not to the player, as an ACTION_UP event.
        menu.getListView().setSelection(canal);
        esperar(100);
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        esperar(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void gradeAgendaEDesmarcaProgramasEAvisaCanalSemGrade() throws Exception {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false); // a TV, com o controle remoto
        VideoViewActivity player = entrar();
        AlertDialog menu = abrirMenu(player);

        AlertDialog grade = abrirGrade(menu, 0);
        assertEquals(3, grade.getListView().getAdapter().getCount());
        assertEquals(DIA + " 20:00:00-Jornal da Noite", grade.getListView().getAdapter().getItem(1));
        escolher(grade, 1);
        String agendado = DIA + " 20:00:00|001-TVBrasil|Jornal da Noite|" + STREAM + "1.ts";
        // The schedule file starts with the literal null@ and appends each entry as
        // stamp|channel|title|URL followed by @.
        assertEquals("null@" + agendado + "@", ler("config_agendamento_mivenor_tv"));

        grade.dismiss();
        grade = abrirGrade(menu, 0);
        // When reopened, the grid shows the scheduled programme as checked; picking it again
        // leaves only null@.
        assertTrue(grade.getListView().isItemChecked(1));
        assertFalse(grade.getListView().isItemChecked(0));
        escolher(grade, 1);
        assertEquals("null@", ler("config_agendamento_mivenor_tv"));

        grade.dismiss();
        // Channel 3 has no grid on the simulated server, so a toast appears instead of a dialog.
        abrirGrade(menu, 2);
        assertEquals("Programação indisponível para este canal!", ShadowToast.getTextOfLatestToast());

        servidor.parar(); // sem resposta, nem a grade de antes nem um erro: o mesmo aviso
        int avisos = ShadowToast.shownToastCount();
        abrirGrade(menu, 0);
        // Exactly one new toast: the offline case gives the same single warning.
        assertEquals(avisos + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void programaAgendadoPerguntaNaHoraETocaSeSim() throws Exception {
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM HH:mm:ss");
        long agora = System.currentTimeMillis();
        // Entries 6 s and 8 s ahead, in the stamp format the schedule file uses, come after the
        // one-second wait in login and two seconds apart.
        String naoAssistir = formato.format(new Date(agora + 6000)) + "|003-Notícias24h|Edição da Noite|" + STREAM + "3.ts";
        String assistir = formato.format(new Date(agora + 8000)) + "|002-CanalEsporte|Futebol ao Vivo|" + STREAM + "2.ts";
        gravar("config_agendamento_mivenor_tv", "null@" + naoAssistir + "@" + assistir + "@");
        entrar();

        AlertDialog pergunta = esperarPergunta(null);
        // The first 14 characters are the whole dd/MM HH:mm:ss stamp (5 + 1 + 8), cut before the |
        // separator.
        assertEquals("O Programa Edição da Noite esta agendado para as " + naoAssistir.substring(0, 14)
                + " no canal 003-Notícias24h. Deseja Assistir?", shadowOf(pergunta).getMessage().toString());
        pergunta.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        esperar(300);
        // Declining keeps channel 1, the one playing after login.
        assertEquals(STREAM + "1.ts", tocando());

        // Passing the first dialog makes sure the one found next is the second question, not the
        // declined one.
        pergunta = esperarPergunta(pergunta);
        assertTrue(shadowOf(pergunta).getMessage().toString().startsWith("O Programa Futebol ao Vivo"));
        pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(300);
        assertEquals(STREAM + "2.ts", tocando());
    }

    /** Espera até 8 s por uma pergunta diferente da anterior. */
    private static AlertDialog esperarPergunta(AlertDialog anterior) {
        // 40 × 200 ms = 8 s; a dialog counts only if it differs from anterior, which may be null.
        for (int i = 0; i < 40; i++) {
            esperar(200);
            AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
            if (dialogo != null && dialogo != anterior) {
                return dialogo;
            }
        }
        throw new AssertionError("nenhuma pergunta do agendamento");
    }
}
