// Stand-in for ZBar's net.sourceforge.zbar.Symbol (not on Maven Central): one code found in a
// frame.
package net.sourceforge.zbar;

public class Symbol {

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
