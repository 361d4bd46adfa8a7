/*
 * Public-field data holder for currency settings: id, code, name, symbol, two format strings and
 * three double values.
 */
package com.game.mega333.BaseModel;

public class BaseCurrencyModel {
    public String gamtfmt;
    public String mgamtfmt;
    public int currid;
    public String currcode;
    public String currname;
    public String currsym;
    public double groundval;
    public double jprunps;
    public double jppktintval;
}
