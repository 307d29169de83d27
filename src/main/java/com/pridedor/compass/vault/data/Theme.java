package com.pridedor.compass.vault.data;

/**
 * A vault background, stored as JSON. pic names its drawable and identifies the theme, so a
 * theme read back from the preferences equals the one in the list whatever its selected flag.
 */
public class Theme {
    private String pic;
    private boolean selected;

    public String getPic() {
        return pic;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Theme)) return false;
        return pic != null && pic.equals(((Theme) o).pic);
    }

    @Override
    public int hashCode() {
        return pic != null ? pic.hashCode() : 0;
    }
}
