/*
 * Describes a currency by code, symbol and minor-unit digit count, taken from a CurrencyDto or
 * given directly.
 */
package app.model;

import app.util.NumberFormatter;

public class Currency implements NumberFormatter.NumberSource
{
	public static final Currency PLN = new Currency("PLN", "zł", 2);

	public final String	code;
	public String		symbol;
	public int			digits;

	public Currency(CurrencyDto dto)
	{
		code = dto.code;
		symbol = dto.symbol;
		// A numberToBasic of 100 gives 2 digits, 50 gives 1, and 0 or below gives 0; the result is
		// capped at 10.
		digits = (int) Math.min(Math.log10(Math.max(1, dto.numberToBasic)), 10);
	}

	public Currency(String code, String symbol, int digits)
	{
		this.code = code;
		this.symbol = symbol;
		this.digits = digits;
	}

	public double getMaxAmount()
	{
		// With 2 digits this is floor(2147483647 / 100) = 21474836, so the amount in minor units
		// still fits an int.
		return digits > 0 ? Math.floor(Integer.MAX_VALUE / Math.pow(10, digits)) : Integer.MAX_VALUE;
	}
}
