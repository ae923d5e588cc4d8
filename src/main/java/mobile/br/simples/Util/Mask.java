/*
 * Returns a TextWatcher that rewrites the field after each edit. It strips every non-digit, then
 * walks the mask, copying one digit for each '#' and the mask character otherwise. It stops as
 * soon as the digits run out, and digits beyond the mask's '#' count are dropped.
 */
package mobile.br.simples.Util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Fills a mask such as "##/##/####" as digits are typed: each '#' takes a digit, every other
 * character of the mask is put in by the watcher.
 */
public class Mask {

    public static TextWatcher insert(final String mask, final EditText campo) {
        return new TextWatcher() {
            // setText below fires afterTextChanged again; while this flag is set that nested call
            // returns at once instead of looping.
            boolean atualizando;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (atualizando)
                    return;
                String digitos = s.toString().replaceAll("[^0-9]", "");
                StringBuilder texto = new StringBuilder();
                int i = 0;
                // With "##/##/####" and "1203" typed, digits is "1203" and the result is "12/03".
                // At the second '/' i is already 4, so the loop breaks and no separator trails the
                // text.
                for (char m : mask.toCharArray()) {
                    if (i >= digitos.length())
                        break;
                    if (m == '#')
                        texto.append(digitos.charAt(i++));
                    else
                        texto.append(m);
                }
                atualizando = true;
                campo.setText(texto.toString());
                // Puts the cursor at the end of the rebuilt text.
                campo.setSelection(texto.length());
                atualizando = false;
            }
        };
    }
}
