/*
 * Concrete activity that tests and the launcher build; it adds nothing to GameActivity.
 */
package com.selnedor.game;

public class MainActivity extends GameActivity {
}
