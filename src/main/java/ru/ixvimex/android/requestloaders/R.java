package ru.ixvimex.android.requestloaders;

public final class R {
	private R(){}
}
