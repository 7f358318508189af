/*
 * Splits configured match expressions into one combined AspectJ pointcut and a list of regular
 * expressions. After trimming, an entry wrapped in pointcut(...) contributes its inner text to the
 * pointcut, and one wrapped in regexp(...) contributes its inner text as a regex. Any other entry
 * is taken whole as a regex. Call parse before the getters, which return null for a kind with no
 * entries.
 */
package com.didichuxing.dps.common.trace.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.ArrayUtils;

/**
 *表达式解析工具类
 * 目前支持两种形态的表达式:
 * 1、如果未加固定模板，则默认按正则进行解析。
 * 2、标准的aspectj表达式。
 *    aspectj会由pointcut()作为包裹来标识。
 *    正则表达式则由regexp()进行包裹进行标识。
 */
public class PatternResolver {

    //标识正则表达式的固定模板
    private static final Pattern REGEXP_PATTERN = Pattern.compile("^regexp\\((.+)\\)$");
    //标识aspectj表达式的固定模板
    private static final Pattern ASPECTJ_PATTERN = Pattern.compile("^pointcut\\((.+)\\)$");

    private String[] rawExpressions;
    //最终将aspectj表达式拼接成一个
    private String aspectjExpression;
    private String[] regexpPatterns;

    public PatternResolver(String[] expressions) {
        this.rawExpressions = expressions;
    }

    public static PatternResolver of(String[] expressions) {
        return new PatternResolver(expressions);
    }

    public PatternResolver parse() {
        // A null or empty input leaves both results null.
        if (ArrayUtils.isEmpty(rawExpressions)) {
            return this;
        }

        List<String> aspectJExprList = new ArrayList<>();
        List<String> regexpExprList = new ArrayList<>();

        Stream.of(rawExpressions).forEach(rawExpr -> {
            // Elements must be non-null, since each one is trimmed.
            rawExpr = rawExpr.trim();
            //如果匹配到标准的aspectj匹配串
            Matcher matcher = ASPECTJ_PATTERN.matcher(rawExpr);
            // matches() needs the whole trimmed string to fit the template, so text before
            // "pointcut(" or after the last ")" sends the entry down the regex path.
            if (matcher.matches()) {
                aspectJExprList.add(matcher.group(1));
            } else {
                //如果是正则表达式
                matcher = REGEXP_PATTERN.matcher(rawExpr);
                if (matcher.matches()) {
                    regexpExprList.add(matcher.group(1));
                } else {
                    //正则表达式默认不写也会生效
                    regexpExprList.add(rawExpr);
                }
            }
        });

        if (regexpExprList.size() > 0) {
            regexpPatterns = regexpExprList.toArray(new String[0]);
        }

        if (aspectJExprList.size() > 0) {
            // Each pointcut is parenthesised before joining, so operators inside one cannot bind
            // across others. For example, {"pointcut(execution(* a..*(..)))", " regexp(foo.*) ",
            // "bar"} yields "(execution(* a..*(..)))" and regexps ["foo.*", "bar"].
            aspectjExpression = aspectJExprList.stream()
                    .map(expr -> "(" + expr + ")")
                    .collect(Collectors.joining("||"));
        }

        return this;
    }

    public String getAspectjExpression() {
        return aspectjExpression;
    }

    public String[] getRegexpPatterns() {
        return regexpPatterns;
    }

}
