package com.galsavex.wc.util.finance;

public class DizoNsoFinanceOper {
}
