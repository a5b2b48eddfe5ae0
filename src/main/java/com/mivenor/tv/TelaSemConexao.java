/*
 * Shows the no-connection screen; its retry button opens VideoViewActivity again and finishes this
 * screen, so back does not return here.
 */
package com.mivenor.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class TelaSemConexao extends Activity {

    /**
     * A static error flag, URL and channel name shared through the class; this screen neither sets
     * nor reads them.
     */
    public static class ErroConexaoVideoView {
        public static boolean erroConexao = false;
        public static String VideoUrl = "";
        public static String NomeCanal = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_sem_conexao);

        findViewById(R.id.btn_tentar_novamente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TelaSemConexao.this, VideoViewActivity.class));
                finish();
            }
        });
    }
}
