/*
 * Declares navigation over BaseFragment screens grouped into named stacks. It covers opening,
 * pushing and replacing screens, querying the current or top screen, popping back to a tag and
 * switching the active stack. Push-style calls take the calling fragment, a name and an int tag,
 * and canPush takes the same arguments as push.
 */
package app.core;

import app.ui.base.BaseFragment;

import java.util.Stack;

public interface Navigator {

    void navigateTo(BaseFragment fragment, BaseFragment parent, int tag);

    void replaceTop(BaseFragment fragment);

    void showAsDialog(BaseFragment fragment);

    BaseFragment getCurrentScreen();

    Stack<BaseFragment> getStack(String tag);

    void push(BaseFragment fragment, BaseFragment caller, String name, int tag);

    boolean canPush(BaseFragment fragment, BaseFragment caller, String name, int tag);

    BaseFragment getTopScreen(boolean fromStack);

    BaseFragment findScreen(String tag);

    void popTo(String tag);

    void openScreen(BaseFragment fragment, BaseFragment caller, String name, int tag, boolean display);

    void setCurrentStack(String name, boolean persist);

    String getCurrentStack();

    void setBackEnabled(boolean enabled);

    void setVisible(boolean visible);

    public String getMainStack();
}
