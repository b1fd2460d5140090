package com.selnedor.game.ads;

// A native ad view that the engine places over the game
public interface NativeAdViewBridgeInterface {
	public void destroy();
	public void setVisibility(int visibility);
	public void setPosition(int x, int y, int w, int h);
}
