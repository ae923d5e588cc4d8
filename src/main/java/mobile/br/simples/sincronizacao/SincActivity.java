/*
 * Base screen for the sync tasks. It inflates a shared layout with a content area and a loading
 * panel, and exposes those views as public fields so EnviarPedidos and ConsultarStatusPedidos can
 * drive them from outside. Subclasses add their own layout into llContent with addContentView
 * after super.onCreate. Through setComponentsEnabled they decide which controls to lock while a
 * task runs.
 */
package mobile.br.simples.sincronizacao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mobile.br.simples.R;

public abstract class SincActivity extends AppCompatActivity {

    public ImageView imgLoading;
    public ProgressBar pbLoading;
    public LinearLayout llContent;
    public LinearLayout llLoading;
    public TextView tvLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.standart_sinc);

        llContent = (LinearLayout) findViewById(R.id.llContent);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        imgLoading = (ImageView) findViewById(R.id.imgLoading);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        tvLoading = (TextView) findViewById(R.id.tvLoading);
        // The tasks cast this background to AnimationDrawable, so the drawable set here must
        // remain an animation.
        imgLoading.setBackgroundResource(R.drawable.animacao);
    }

    /**
     * Passing llContent as the parent with attachToRoot false keeps the child's XML layout params,
     * and addView then attaches it. Calling this before onCreate finds llContent null.
     */
    protected void addContentView(int layoutResId) {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View childLayout = inflater.inflate(layoutResId, llContent,
                false);
        llContent.addView(childLayout);
    }

    /**
     * The tasks call this on the main thread, with false when work starts and true when it ends.
     */
    public abstract void setComponentsEnabled(boolean enabled);
}
