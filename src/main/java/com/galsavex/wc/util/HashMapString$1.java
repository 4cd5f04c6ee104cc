package com.galsavex.wc.util;
