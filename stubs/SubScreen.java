import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the gold-purchase screen (shop entry 9, menu screen 54), a billing service that is
 * not rebuilt here. It answers unpaid: it shows that the purchase can't be made, and any key hands
 * back to the shop (screen 15).
 */
final class SubScreen {
    final void handleKey(int key) {
        GameMIDlet.self.gameCanvas.menu.nextScreen = 15;
    }

    final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
        g.setColor(0xFFFFFF);
        // Anchor 17 is TOP | HCENTER.
        g.drawString("暂时无法购买！", ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1, 17);
    }
}
