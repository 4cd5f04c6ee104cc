package com.galsavex.wc.util.finance;

public interface FeeCalculator {
}
