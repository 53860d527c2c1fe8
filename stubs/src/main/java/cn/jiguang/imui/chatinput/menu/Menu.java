// Stand-in for the jiguang IMUI library (not served): which items the chat input's menu bar shows.
package cn.jiguang.imui.chatinput.menu;

public class Menu {
    final boolean customize;
    final String[] bottom;

    private Menu(Builder builder) {
        customize = builder.customize;
        bottom = builder.bottom;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean customize;
        private String[] bottom = new String[0];

        public Builder customize(boolean customize) {
            this.customize = customize;
            return this;
        }

        public Builder setBottom(String... items) {
            bottom = items;
            return this;
        }

        public Menu build() {
            return new Menu(this);
        }
    }
}
