/*
 * Formats the text of an EditText as the user types, using a pattern in which each # takes the
 * next input character and every other character is inserted literally.
 */
package com.SYVOVIO;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class Mask {


    /**
     * Strips the separators . - / ( ), so 11-98765-4321 gives 11987654321.
     */
    public static String unmask(String s) {
        return s.replaceAll("[.]", "").replaceAll("[-]", "")
                .replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "");
    }


    public static TextWatcher insert(final String mask, final EditText ediTxt) {
        return new TextWatcher() {
            String old = "";
            boolean isUpdating;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String str = Mask.unmask(s.toString());
                String mascara = "";

                // The setText call below fires this callback again. The flag makes that second
                // call only record the new unmasked text as old and return, which stops endless
                // recursion.
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }
                int i = 0;

                // Only growth is reformatted; on deletion the text is kept as it is, so a
                // separator can be erased. With mask ##-#####-#### and input 11, the loop emits 1,
                // 1 and then the literal - before the input runs out, giving 11-.
                if (str.length() > old.length()) {
                    for (char m : mask.toCharArray()) {
                        if (m != '#') {
                            mascara += m;
                            continue;
                        }

                        try {
                            mascara += str.charAt(i);
                        } catch (Exception e) {
                            break;
                        }
                        i++;
                    }
                } else {
                    mascara = s.toString();
                }

                isUpdating = true;
                ediTxt.setText(mascara);
                ediTxt.setSelection(mascara.length());
            }

            public void afterTextChanged(Editable s) {}
        };
    }
}
