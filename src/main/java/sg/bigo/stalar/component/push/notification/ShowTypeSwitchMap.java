/*
 * Maps each ShowType ordinal to a switch case number: SHOW_NOTIFICATION_DEFAULT gets 1 and every
 * other constant stays 0.
 */
package sg.bigo.stalar.component.push.notification;

import sg.bigo.stalar.component.push.ShowType;

public final class ShowTypeSwitchMap {

    public static final int[] $SwitchMap$sg$bigo$stalar$component$push$ShowType = new int[ShowType.values().length];

    static {
        $SwitchMap$sg$bigo$stalar$component$push$ShowType[ShowType.SHOW_NOTIFICATION_DEFAULT.ordinal()] = 1;
    }
}
