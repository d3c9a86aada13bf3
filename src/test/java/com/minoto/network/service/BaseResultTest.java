/*
 * Tests how BaseResult judges a server answer. judge wraps a JSON body in an ApiResponse marked
 * successful with status 200, then runs checkResponse, parseResponse and checkResult in that
 * order. failureCode expects that chain to throw a BaseServiceApiException and returns its code.
 * The cases cover the respCode protocol, the new-API protocol, API version 1, the token and SKU
 * codes, and HTTP status failures.
 */
package com.minoto.network.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.minoto.network.ApiResponse;
import com.minoto.network.exception.BaseServiceApiException;
import com.minoto.network.exception.ResourceNotAvailableException;
import com.minoto.network.exception.ResponseNotSuccessfulException;
import com.minoto.network.exception.SkuInvalidException;
import com.minoto.network.exception.TokenInvalidException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a server answer is judged: the three success rules and the error codes (endpoints §1.6). */
@RunWith(RobolectricTestRunner.class)
public class BaseResultTest {

    private static BaseResult judge(String json, boolean newApi, int apiVersion) throws Exception {
        ApiResponse<String> response = new ApiResponse<>(json);
        // success and statusCode are set so checkResponse lets the body through and the body rules
        // decide.
        response.success = true;
        response.statusCode = 200;
        BaseResult result = new BaseResult();
        result.setNewApi(newApi);
        result.setApiVersion(apiVersion);
        result.checkResponse(response);
        result.parseResponse(response);
        result.checkResult();
        return result;
    }

    private static int failureCode(String json, boolean newApi, int apiVersion) throws Exception {
        try {
            judge(json, newApi, apiVersion);
        } catch (BaseServiceApiException e) {
            return e.getCode();
        }
        // Reached only when judge threw nothing; fail throws an AssertionError, so the -1 is never
        // returned and only completes the method.
        fail("accepted " + json);
        return -1;
    }

    @Test
    public void eachProtocolHasItsOwnSuccessRule() throws Exception {
        // With neither flag, respCode 200 and 1200 both count as success; an empty body has no
        // respCode and fails with code 0.
        assertTrue(judge("{\"respCode\":200}", false, 0).isSuccessful());
        assertTrue(judge("{\"respCode\":1200}", false, 0).isSuccessful());
        assertEquals(0, failureCode("{}", false, 0));
        assertEquals(500, failureCode("{\"respCode\":500,\"respMsg\":\"down\"}", false, 0));

        // With newApi set, an empty body passes and errorCode carries the failure code.
        assertTrue(judge("{}", true, 0).isSuccessful());
        assertEquals(7, failureCode("{\"errorCode\":7,\"msg\":\"no\"}", true, 0));

        // API version 1 reads ret_code: 200000 passes, and 404000 must throw, though its code is
        // not checked.
        assertTrue(judge("{\"ret_code\":200000}", false, BaseResult.API_VERSION_1).isSuccessful());
        failureCode("{\"ret_code\":404000}", false, BaseResult.API_VERSION_1);
    }

    @Test
    public void tokenAndSkuCodesGetTheirOwnExceptions() throws Exception {
        // 401 and 1401 both raise TokenInvalidException, here under the new-API rule.
        for (String json : new String[]{"{\"respCode\":401}", "{\"respCode\":1401}"}) {
            try {
                judge(json, true, 0);
                fail(json);
            } catch (TokenInvalidException expected) {
            }
        }
        try {
            // 1506 raises SkuInvalidException with respMsg as its message.
            judge("{\"respCode\":1506,\"respMsg\":\"sold out\"}", false, 0);
            fail();
        } catch (SkuInvalidException e) {
            assertEquals("sold out", e.getMessage());
        }
    }

    @Test
    public void httpFailuresAreToldApart() throws Exception {
        // Only checkResponse runs here: status 404 gives ResourceNotAvailableException, and 500
        // gives ResponseNotSuccessfulException with the status as its code and the body as its
        // message.
        ApiResponse<String> missing = new ApiResponse<>("gone");
        missing.statusCode = 404;
        try {
            new BaseResult().checkResponse(missing);
            fail();
        } catch (ResourceNotAvailableException expected) {
        }
        ApiResponse<String> broken = new ApiResponse<>("oops");
        broken.statusCode = 500;
        try {
            new BaseResult().checkResponse(broken);
            fail();
        } catch (ResponseNotSuccessfulException e) {
            assertEquals(500, e.getCode());
            assertEquals("oops", e.getMessage());
        }
    }
}
