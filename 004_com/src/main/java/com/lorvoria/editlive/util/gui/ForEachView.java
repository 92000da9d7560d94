/*
 * Static helpers that walk a Swing View tree one or two levels down and pass each child,
 * grandchild, or floated LorvoriaImageView grandchild to an Effect1 callback. The grandchild
 * walkers nest forEachChild: an outer effect runs the inner walk on each child, so visits go
 * depth-first in child-index order.
 */
package com.lorvoria.editlive.util.gui;

import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.functional.closures.Effect1;

import javax.swing.text.View;

public class ForEachView
{

    private ForEachView()
    {
    }

    public static void forEachGrandchild(final View grandParent, final Effect1<View> e)
    {
        forEachChild(grandParent, new Effect1<View>() {
            public void perform(View view)
            {
                forEachChild(view, e);
            }
        });
    }

    public static void forEachChild(final View parent, final Effect1<View> effect1)
    {
        // getViewCount is re-read on each pass, so a change to the child list made by the effect
        // alters the loop; a view with no children runs no effect.
        for (int j = 0; j < parent.getViewCount(); j++)
        {
            View child = parent.getView(j);
            effect1.perform(child);
        }
    }

    /**
     * Only grandchildren that are LorvoriaImageView and report isFloated() reach the effect.
     */
    public static void forEachFloatingImageGrandchild(final View gp, final Effect1<LorvoriaImageView> effect1)
    {
        forEachChild(gp, new Effect1<View>() {
            public void perform(View view)
            {
                forEachFloatingViewChild(view, effect1);
            }
        });
    }

    /**
     * Wraps the walk as an Effect1 so a caller can supply the image effect later; nothing is
     * visited until perform is called.
     */
    public static Effect1<Effect1<LorvoriaImageView>> forEachFloatingImageGrandchildF(final View view)
    {
        return new Effect1<Effect1<LorvoriaImageView>>() {
            public void perform(Effect1<LorvoriaImageView> fx)
            {
                forEachFloatingImageGrandchild(view, fx);
            }
        };
    }

    public static void forEachFloatingViewChild(final View view, final Effect1<LorvoriaImageView> effect1)
    {
        forEachChild(view, new Effect1<View>() {
            public void perform(View v)
            {
                if (v instanceof LorvoriaImageView)
                {
                    LorvoriaImageView imageView = (LorvoriaImageView) v;
                    if (imageView.isFloated()) effect1.perform(imageView);
                }
            }
        });
    }
}
