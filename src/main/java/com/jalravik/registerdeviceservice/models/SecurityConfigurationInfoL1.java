/*
 * Holds one bundle of settings: three certificate strings, a default base URL and mode, an API
 * key, two auth-parameter keys, several base URLs and thirteen string arrays, each URL or array
 * tied to one named variant. A caller fills it through one of two constructors. No setters exist,
 * so the string fields cannot change after construction. The getters return the stored references
 * directly. The no-argument constructor sets only the three certificate fields, while the
 * thirty-argument constructor assigns every field from its arguments.
 */
package com.jalravik.registerdeviceservice.models;

public class SecurityConfigurationInfoL1 {
    /**
     * Under the no-argument constructor these three are the only fields that receive values, from
     * fixed literals, and every other field keeps Java's default of null.
     */
    private String preProductionUidaiCertificate;
    private String productionUidaiCertificate;
    private String stagingUidaiCertificate;

    private String defaultBaseUrl;
    private String defaultRDMode;
    /**
     * Each array is stored and returned by reference. Code that changes an element through a
     * getter's result changes what every later caller of that getter sees.
     */
    private String[] initButtonPatternAlgo;
    private String[] lowPatternAlgo;
    private String[] mediumPatternAlgo;
    private String[] highPatternAlgo;
    private String[] criticalPatternAlgo;
    private String[] ppPatternAlgo;
    private String[] ppTestPatternAlgo;
    private String[] pPatternAlgo;
    private String[] sPatternAlgo;
    private String[] iPatternAlgo;
    /**
     * Each of these URLs pairs by prefix with a pattern array above (pBaseUrl with pPatternAlgo,
     * sBaseUrl with sPatternAlgo and so on). playBaseUrl has no matching array in this class.
     */
    private String pBaseUrl;
    private String ppTestBaseUrl;
    private String ppBaseUrl;
    private String sBaseUrl;
    private String iBaseUrl;
    private String  playBaseUrl;
    private String drBaseUrl;
    /**
     * This class only stores and returns the key. It is null unless the thirty-argument
     * constructor is used.
     */
    private String apiKey;

    /**
     * These two fields start with a capital letter, unlike the rest. Any code that maps values
     * onto fields by name has to match this exact spelling.
     */
    private String AuthParamStagKey;
    private String AuthParamProdKey;

    /**
     * These arrays were declared after the other pattern arrays, but they are handled the same
     * way: they are set only by the thirty-argument constructor and returned unchanged by their
     * getters.
     */
    private String [] sandboxPatternAlgo;
    private String [] initRDClientPatternAlgo;
    private String [] drPatternAlgo;
    private String outerStagBaseUrl;
    private String [] outerStagPatternAlgo;

    public String getApiKey() {
        return apiKey;
    }

    /**
     * After this constructor, a call such as getDefaultBaseUrl() or getLowPatternAlgo() returns
     * null. Callers that dereference those results need the full constructor instead.
     */
    public SecurityConfigurationInfoL1() {
        this.preProductionUidaiCertificate = "MIIFWDCCBECgAwIBAgIGYqhDsY9fMA0GCSqGSIb3DQEBCwUAMIHhMQswCQYDVQQGEwJJTjEmMCQGA1UEChMdVmVyYXN5cyBUZWNobm9sb2dpZXMgUHZ0IEx0ZC4xHTAbBgNVBAsTFENlcnRpZnlpbmcgQXV0aG9yaXR5MQ8wDQYDVQQREwY0MDAwMjUxFDASBgNVBAgTC01haGFyYXNodHJhMRIwEAYDVQQJEwlWLlMuIE1hcmcxMjAwBgNVBDMTKU9mZmljZSBOby4gMjEsIDJuZCBGbG9vciwgQmhhdm5hIEJ1aWxkaW5nMRwwGgYDVQQDExNWZXJhc3lzIFN1YiBDQSAyMDIyMB4XDTI1MDgyNjEzMDc0M1oXDTI4MDgyNTEzMDc0MlowTzELMAkGA1UEBhMCSU4xDjAMBgNVBAgMBURlbGhpMQ4wDAYDVQQLDAVVSURBSTEOMAwGA1UECgwFVUlEQUkxEDAOBgNVBAMMB0FEX0F1dGgwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDOaKaTLjA58b/pVcAHGFRfe92N2WyNdLXJ6FaVaG0Rh+Rm04CBBiGXp9HZCF5LBe0DNTvew6CDHbsXV1nfuV7kmtZEXx7lzNZKFQhuB3YMbDphxQcKeFx2BsuIJH1odpN3JN0yAVirw9ZfhrqGqX1i7MSE5spuHJqSumPLV+wZux8n1H5EIptdSBMR+e09Zmj6VOk3LArVe2zgEJPW/THkZziLuZD7CpaKkWNN53IWxdN7Xhh5ikATO1Jwwlz+ycd3iqU9F62kSNeaF1NNIwGkp7FgqqQfQyacidR1MG91B6YoaivfXCx+yURvA1n1TATPGv4LoEhLUIomv67zBzGTAgMBAAGjggGlMIIBoTAMBgNVHRMBAf8EAjAAMBMGA1UdIwQMMAqACE0uWOGFLf6KMHMGCCsGAQUFBwEBBGcwZTA+BggrBgEFBQcwAoYyaHR0cHM6Ly93d3cudnNpZ24uaW4vcmVwb3NpdG9yeS92c2lnbnN1YmNhMjAyMi5jZXIwIwYIKwYBBQUHMAGGF2h0dHA6Ly9vY3NwdjIudnNpZ24uaW4vMIGPBgNVHSAEgYcwgYQweAYGYIJkZAIDMG4wLwYIKwYBBQUHAgEWI2h0dHBzOi8vd3d3LnZzaWduLmluL3JlcG9zaXRvcnkvY3BzMDsGCCsGAQUFBwICMC8MLUNsYXNzIElJSSBPcmdhbml6YXRpb24gRW5jcnlwdGlvbiBDZXJ0aWZpY2F0ZTAIBgZggmRkAgIwFQYDVR0lBA4wDAYKKwYBBAGCNwoDBDAvBgNVHR8EKDAmMCSgIqAghh5odHRwczovL2NhLnZzaWduLmluL2NybGRzYzIwMjIwHQYDVR0OBBYEFEXPyZhtaT2LPsrC+rPyBGMOKp5nMA4GA1UdDwEB/wQEAwIFIDANBgkqhkiG9w0BAQsFAAOCAQEARqW1VT8VZY5Pz8dK7GGgAW32cnnptrH5ZcFbJjg5kIqvY7eHjViWLQVVFHmmA0GO92Yib2TTchqeOk+qpTmlXgM6cFykiDZrWANjqlAQrXPUujDeZFSPKzGijnsSDY4KUqH2GuSVj8wq9wWosHPaATguGfYqlmxqwaLvkMjnfVTOOL8GMvpEYUHRCciNZd8B7iqZvDal5SHmjNrhIeMGP20+aKwcPaburhH9Ga7E/LfsQIi2Wh9umQbcv/L81v/HE7EPcpY6ibDqrnTelO2W9yNL0/izTcBgtzLpJfaUT8c4m+p9BYpF5bTuUtXi2SrJM0OkqHTmoIJvwKgRo4xTcA==";
        this.productionUidaiCertificate = "MIIFiTCCBHGgAwIBAgIGMJSLG5mgMA0GCSqGSIb3DQEBCwUAMIHhMQswCQYDVQQGEwJJTjEmMCQGA1UEChMdVmVyYXN5cyBUZWNobm9sb2dpZXMgUHZ0IEx0ZC4xHTAbBgNVBAsTFENlcnRpZnlpbmcgQXV0aG9yaXR5MQ8wDQYDVQQREwY0MDAwMjUxFDASBgNVBAgTC01haGFyYXNodHJhMRIwEAYDVQQJEwlWLlMuIE1hcmcxMjAwBgNVBDMTKU9mZmljZSBOby4gMjEsIDJuZCBGbG9vciwgQmhhdm5hIEJ1aWxkaW5nMRwwGgYDVQQDExNWZXJhc3lzIFN1YiBDQSAyMDIyMB4XDTI1MDgxNDEwMjQyNloXDTI4MDgxMzEwMjQyNVowXTELMAkGA1UEBhMCSU4xEjAQBgNVBAgMCUtBUk5BVEFLQTEaMBgGA1UECwwRVEVDSE5PTE9HWSBDRU5URVIxDjAMBgNVBAoMBVVJREFJMQ4wDAYDVQQDDAVVSURBSTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAM/N5XVBPoAwLWZZgSkiR/4Nb2yLGFjK+z/GfeqkaLXtIUJJtw4pOdK9y7NfcAr9Nvv7RP81z5sxVTM8j7sspJ7WlPJ2swU6oDx5+E/NKn7tNgHywEASArRkdknI5fi7pMYFOa6b8eSYc3DZEwFMgh2ra+m/0T68yhIlFH+UEJ/hVORyVlCL1N1t0yfAPwjcdDsWADDmnDjF7l+hDVCr4fIyn99TXlfK4BdEkOO0dU57+cPyXJppJTvYXMV/FDFMeG7y1z92Df2POv51dQ2FU99RbaZyruRUyMrc07yqMI9QfrcKMdVIu7dbQLfGlhQQl/XBu8ytTJmPxnQxFsh4aA8CAwEAAaOCAcgwggHEMAwGA1UdEwEB/wQCMAAwEwYDVR0jBAwwCoAITS5Y4YUt/oowcwYIKwYBBQUHAQEEZzBlMD4GCCsGAQUFBzAChjJodHRwczovL3d3dy52c2lnbi5pbi9yZXBvc2l0b3J5L3ZzaWduc3ViY2EyMDIyLmNlcjAjBggrBgEFBQcwAYYXaHR0cDovL29jc3B2Mi52c2lnbi5pbi8wIQYDVR0RBBowGIEWYWRhdXRoLnRjQHVpZGFpLm5ldC5pbjCBjwYDVR0gBIGHMIGEMHgGBmCCZGQCAzBuMC8GCCsGAQUFBwIBFiNodHRwczovL3d3dy52c2lnbi5pbi9yZXBvc2l0b3J5L2NwczA7BggrBgEFBQcCAjAvDC1DbGFzcyBJSUkgT3JnYW5pemF0aW9uIEVuY3J5cHRpb24gQ2VydGlmaWNhdGUwCAYGYIJkZAICMBUGA1UdJQQOMAwGCisGAQQBgjcKAwQwLwYDVR0fBCgwJjAkoCKgIIYeaHR0cHM6Ly9jYS52c2lnbi5pbi9jcmxkc2MyMDIyMB0GA1UdDgQWBBRlyyJqlA6hqSH7SHpFBcd1u6cGKDAOBgNVHQ8BAf8EBAMCBSAwDQYJKoZIhvcNAQELBQADggEBANto27lJccVUHD2oEyiaxaSsYyqEqY4SN7yl6DBBixYY5vdTtsuoukvmBDX1BQPWCeY/LQtgEkNnaJLe0GLSK7TJob2pMAc24GwKaOjp268qeYkeSfJNTg0M34hgUn8u86sa3Bc9mOfklFouw98DVvC0bjyK1UxNIxhs4Xjv1DU0hH/RyJosUUX6dHiVWAb0be3es7x8JbbGBJzDXTJ7etDCJxKYiEmhEJToZQYox2e8lRajUpyaPnltHgfWdSExIwSXf3czaJD3B0spvgN+coFRM4I+IeoiCYPjzD1LFrunR+y+FeMZd8FPXvAAywWsGwayVzvqtQog3dRbA54WbOU=";
        this.stagingUidaiCertificate = "MIIDlDCCAnygAwIBAgIEASMjfzANBgkqhkiG9w0BAQsFADCBgTELMAkGA1UEBhMCSU4xEjAQBgNVBAgTCUtBUk5BVEFLQTESMBAGA1UEBxMJQkFOR0FMT1JFMQ4wDAYDVQQKEwVVSURBSTEcMBoGA1UECxMTQXV0aFN0YWdpbmcxMTA4MjAzMDEcMBoGA1UEAxMTQXV0aFN0YWdpbmcxMTA4MjAzMDAeFw0yNTA4MTEwMDAwMDBaFw0zMDA4MTEwMDAwMDBaMIGBMQswCQYDVQQGEwJJTjESMBAGA1UECBMJS0FSTkFUQUtBMRIwEAYDVQQHEwlCQU5HQUxPUkUxDjAMBgNVBAoTBVVJREFJMRwwGgYDVQQLExNBdXRoU3RhZ2luZzExMDgyMDMwMRwwGgYDVQQDExNBdXRoU3RhZ2luZzExMDgyMDMwMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA35EHNWbLNhlx72oyKtGvMsB4EBwNHVbGk0kNok9ysB3ejo7oo25loZ2qUFE+XF61vL0MR6qW7CQtS5TmumDF/pWtGmWnw4jmQv6nGr1SpkVSYZfa9DZlV4VVh641CUsqB6WeAO9J99lHBTy4bWa7J/tuVySgf7K3BLT60j/V/N1CxjuhnCL7YzKn0XPYP56cuxbNNq+FjyKHhwQR+d3kXuJWk43n2MBYEzzbKb8fiwkUnQ1tESS9rGCsjqCpaLRQg9VTBfV23r4HW2u6bMAdOCZLvoH4hqy4XZgcppWVfChwpjVkBEHEprSe7MYlNtJcmu2j3RST9sCJ5tFSrl1AdQIDAQABoxIwEDAOBgNVHQ8BAQAEBAMCBeAwDQYJKoZIhvcNAQELBQADggEBAIRmndWaHTknX5gfehyVgzASrHEEzwORWD4jqsqZ51sXSN3Chi9+kb5SGmTiQ9uJz4ez5m1dnVqj9o5otCes00kyPvT29M5pkeiVy791YGOvxAdtegzFgqbS9WXeME6fX8+DfS6Xo2KICyPIJE/x2MAriWy5+YkFIE1h3fY/3LKq96eppdSQEhvLpZIGQvz/eKun9+2wtYiPWfvg23FAUowp1Alp2hF3tKNFuhjf3DLnmDTVWxsLFowulRrDe9CgcVielTAYJ+qDXU0rLGy1T9kM5laR4y07gImMfxNj9KNZzrMrPKUbgLYe/Q8BRf9csYxuskSqVb1XJ89ftnhzLkY=";
    }

    public String getAuthParamProdKey() {
        return AuthParamProdKey;
    }

    public String getAuthParamStagKey() {
        return AuthParamStagKey;
    }

    /**
     * Returns the same array object the constructor received, not a copy. A null passed in for
     * this slot comes back as null here.
     */
    public String[] getCriticalPatternAlgo() {
        return criticalPatternAlgo;
    }

    public String getDefaultBaseUrl() {
        return defaultBaseUrl;
    }

    public String getDefaultRDMode() {
        return defaultRDMode;
    }

    public String getDrBaseUrl() {
        return drBaseUrl;
    }

    public String[] getDrPatternAlgo() {
        return drPatternAlgo;
    }

    /**
     * This getter's name has the doubled suffix "AlgoAlgo" and does not match the field name
     * highPatternAlgo. Any name-based lookup of this value must use getHighPatternAlgoAlgo.
     */
    public String[] getHighPatternAlgoAlgo() {
        return highPatternAlgo;
    }

    public String[] getInitRDClientPatternAlgo() {
        return initRDClientPatternAlgo;
    }

    public String[] getLowPatternAlgo() {
        return lowPatternAlgo;
    }

    public String[] getMediumPatternAlgo() {
        return mediumPatternAlgo;
    }

    public String getOuterStagBaseUrl() {
        return outerStagBaseUrl;
    }

    public String[] getOuterStagPatternAlgo() {
        return outerStagPatternAlgo;
    }

    public String getPlayBaseUrl() {
        return playBaseUrl;
    }

    public String getPpBaseUrl() {
        return ppBaseUrl;
    }

    public String[] getPpPatternAlgo() {
        return ppPatternAlgo;
    }

    public String getPpTestBaseUrl() {
        return ppTestBaseUrl;
    }

    public String[] getPpTestPatternAlgo() {
        return ppTestPatternAlgo;
    }

    /**
     * The three certificate getters return whichever strings were set last by a constructor: the
     * built-in literals from the no-argument constructor, or the caller's arguments from the
     * thirty-argument one.
     */
    public String getPreProductionUidaiCertificate() {
        return preProductionUidaiCertificate;
    }

    public String getProductionUidaiCertificate() {
        return productionUidaiCertificate;
    }

    public String[] getSandboxPatternAlgo() {
        return sandboxPatternAlgo;
    }

    public String getStagingUidaiCertificate() {
        return stagingUidaiCertificate;
    }

    /**
     * Getters for the single-letter-prefixed fields keep the prefix in lower case (getiBaseUrl,
     * getpPatternAlgo, getsBaseUrl). The initButton getter is also written
     * getinitButtonPatternAlgo, with a lower-case "init" after "get".
     */
    public String getiBaseUrl() {
        return iBaseUrl;
    }

    public String[] getiPatternAlgo() {
        return iPatternAlgo;
    }

    public String[] getinitButtonPatternAlgo() {
        return initButtonPatternAlgo;
    }

    public String getpBaseUrl() {
        return pBaseUrl;
    }

    public String[] getpPatternAlgo() {
        return pPatternAlgo;
    }

    public String getsBaseUrl() {
        return sBaseUrl;
    }

    public String[] getsPatternAlgo() {
        return sPatternAlgo;
    }

    /**
     * The parameter order differs from the field order in several places, and because adjacent
     * parameters share a type, a swap compiles silently. ppTestPatternAlgo comes before
     * ppPatternAlgo. The certificates come in the order production, pre-production, staging.
     * outerStagPatternAlgo comes before outerStagBaseUrl. For example, passing the pp array in the
     * seventh position stores it as ppTestPatternAlgo.
     */
    public SecurityConfigurationInfoL1(String defaultBaseUrl, String defaultRDMode, String[] initButtonPatternAlgo, String[] lowPatternAlgo, String[] mediumPatternAlgo, String[] highPatternAlgoAlgo, String[] criticalPatternAlgo, String[] ppTestPatternAlgo, String[] ppPatternAlgo, String[] pPatternAlgo, String[] sPatternAlgo, String[] iPatternAlgo, String pBaseUrl, String ppTestBaseUrl, String ppBaseUrl, String sBaseUrl, String iBaseUrl, String playBaseUrl, String drBaseUrl, String apiKey , String productionUidaiCertificate, String preProductionUidaiCertificate, String stagingUidaiCertificate, String authParamStagKey, String authParamProdKey,
                                       String [] sandboxPatternAlgo, String[] initRDClientPatternAlgo, String[] drPatternAlgo,String[] outerStagPatternAlgo, String outerStagBaseUrl) {
        this.defaultBaseUrl = defaultBaseUrl;
        this.defaultRDMode = defaultRDMode;
        this.initButtonPatternAlgo = initButtonPatternAlgo;
        this.lowPatternAlgo = lowPatternAlgo;
        this.mediumPatternAlgo = mediumPatternAlgo;
        // The parameter named highPatternAlgoAlgo feeds the field highPatternAlgo, which
        // getHighPatternAlgoAlgo then returns.
        this.highPatternAlgo = highPatternAlgoAlgo;
        this.criticalPatternAlgo = criticalPatternAlgo;
        // The seventh and eighth arguments land in ppTestPatternAlgo and ppPatternAlgo
        // respectively, even though the fields are assigned here in the reverse order.
        this.ppPatternAlgo = ppPatternAlgo;
        this.ppTestPatternAlgo = ppTestPatternAlgo;
        this.pPatternAlgo = pPatternAlgo;
        this.sPatternAlgo = sPatternAlgo;
        this.iPatternAlgo = iPatternAlgo;
        this.pBaseUrl = pBaseUrl;
        this.ppTestBaseUrl = ppTestBaseUrl;
        this.ppBaseUrl = ppBaseUrl;
        this.sBaseUrl = sBaseUrl;
        this.iBaseUrl = iBaseUrl;
        this.playBaseUrl = playBaseUrl;
        this.drBaseUrl = drBaseUrl;
        this.apiKey = apiKey;
        // Unlike the no-argument constructor, this one sets the certificates from the arguments.
        // Passing null leaves them null; it does not fall back to the built-in literals.
        this.productionUidaiCertificate = productionUidaiCertificate;
        this.preProductionUidaiCertificate = preProductionUidaiCertificate;
        this.stagingUidaiCertificate = stagingUidaiCertificate;
        // These assignments omit "this." because the lower-case parameter names authParamStagKey
        // and authParamProdKey do not shadow the capitalized fields.
        AuthParamStagKey = authParamStagKey;
        AuthParamProdKey = authParamProdKey;
        this.sandboxPatternAlgo = sandboxPatternAlgo;
        this.initRDClientPatternAlgo = initRDClientPatternAlgo;
        this.drPatternAlgo = drPatternAlgo;
        // The last two parameters arrive as pattern array first, then base URL, but they are
        // assigned here in the opposite order. Swapping them at a call site would not compile,
        // because the types differ.
        this.outerStagBaseUrl = outerStagBaseUrl;
        this.outerStagPatternAlgo = outerStagPatternAlgo;
    }
}
