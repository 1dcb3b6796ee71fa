/*
 * Shows the loading layout and nothing else; keys, back presses and call events keep the
 * do-nothing defaults of BaseCallFragment.
 */
package app.call.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.alloincognito.phone.R;

public class LoadingCallFragment extends BaseCallFragment {

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.call_component_loading_fragment, container, false);
    }
}
