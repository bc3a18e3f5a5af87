package net.cynefen.tokenautocomplete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An auto-complete field that turns picked or typed entries into tokens of type T. The tokens are
 * shown first, each followed by ", ", then the text being typed. A picked drop-down item becomes a
 * token; typed text ending in ',' becomes one through defaultObject (null: ignored). Delete at the
 * start of the typed text removes the last token. The listener hears each token added and
 * removed.
 */
public abstract class TokenCompleteTextView<T> extends AppCompatMultiAutoCompleteTextView {

    public enum TokenClickStyle {
        None,
        Delete,
        Select,
        SelectDeselect
    }

    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);

        void onTokenIgnored(T token);
    }

    private final List<T> objects = new ArrayList<>();
    private TokenListener<T> listener;
    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    private Object selectedObject;

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new CommaTokenizer());
    }

    /**
     * The token for typed text, or null if the text makes none.
     */
    protected abstract T defaultObject(String completionText);

    /**
     * The text a token is shown as.
     */
    protected String tokenText(T object) {
        return String.valueOf(object);
    }

    public void setTokenListener(TokenListener<T> listener) {
        this.listener = listener;
    }

    public void setTokenClickStyle(TokenClickStyle tokenClickStyle) {
        this.tokenClickStyle = tokenClickStyle;
    }

    public void addObjectAsync(final T object) {
        post(() -> addObjectSync(object));
    }

    public void removeObjectAsync(final T object) {
        post(() -> removeObjectSync(object));
    }

    public void addObjectSync(T object) {
        if (objects.contains(object)) {
            if (listener != null) {
                listener.onTokenIgnored(object);
            }
            return;
        }
        objects.add(object);
        redraw("");
        if (listener != null) {
            listener.onTokenAdded(object);
        }
    }

    public void removeObjectSync(T object) {
        String typed = currentCompletionText();
        if (objects.remove(object)) {
            redraw(typed);
            if (listener != null) {
                listener.onTokenRemoved(object);
            }
        }
    }

    /**
     * The text typed after the tokens.
     */
    public String currentCompletionText() {
        String text = getText().toString();
        String prefix = tokensText();
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text.substring(text.lastIndexOf(',') + 1).trim();
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        selectedObject = selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void replaceText(CharSequence text) {
        T object = selectedObject != null ? (T) selectedObject : defaultObject(text.toString());
        selectedObject = null;
        if (object == null) {
            redraw("");
        } else {
            addObjectSync(object);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (lengthAfter > lengthBefore && text.length() > 0 && text.charAt(text.length() - 1) == ','
                && objects != null) {
            final String typed = currentCompletionText();
            post(() -> replaceText(typed.substring(0, Math.max(0, typed.length() - 1)).trim()));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && !objects.isEmpty() && currentCompletionText().isEmpty()) {
            removeObjectSync(objects.get(objects.size() - 1));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private String tokensText() {
        StringBuilder builder = new StringBuilder();
        for (T object : objects) {
            builder.append(tokenText(object)).append(", ");
        }
        return builder.toString();
    }

    private void redraw(String typed) {
        String text = tokensText() + typed;
        setText(text);
        setSelection(text.length());
    }
}
