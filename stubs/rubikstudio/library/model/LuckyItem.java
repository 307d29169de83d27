/*
 * Stand-in for the LuckyWheel library's LuckyItem (rubikstudio.library.model), because that
 * library is not served here. One slice of the wheel: its label and its icon (a drawable id).
 */
package rubikstudio.library.model;

public class LuckyItem {
    public String topText;
    public int icon;
}
