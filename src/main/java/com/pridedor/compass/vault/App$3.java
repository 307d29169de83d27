package com.pridedor.compass.vault;

import com.pridedor.compass.vault.data.Theme;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class ThemeListToken3 extends TypeToken<ArrayList<Theme>> {
}
