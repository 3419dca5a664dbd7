/*
 * Holds a user id, return URL and other id as unvalidated strings.
 */
package com.prirefen.credit.xyltobacco.vo;

import lombok.Data;

@Data
public class XYLPageRequest {

    private String userId;

    private String backUrl;

    private String otherId;

}
