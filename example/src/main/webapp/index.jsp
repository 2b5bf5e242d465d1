<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="mvc" uri="http://www.zenronix.com/framework/web/mvc/tags" %>
<!DOCTYPE html>
<html>
<head><title>Example</title></head>
<body>
<h1>Example</h1>
<p>options: <select name="city"><mvc:options service="QUERY_CITY" parameters="CODE=571|TEXT=Hangzhou" emptyText="--" initValue="571"/></select></p>
<p>tmpOptions: <select name="town"><mvc:tmpOptions service="QUERY_TOWN" parameters="CODE=574|TEXT=Ningbo"/></select></p>
<p>show: <mvc:show service="QUERY_NAME" parameters="CODE=1|TEXT=Hello"/></p>
<p>authenticate: <mvc:authenticate service="QUERY_PRIVILEGE" parameters="CODE=P01|TEXT=read" code="P01">allowed</mvc:authenticate><mvc:authenticate service="QUERY_PRIVILEGE" parameters="CODE=P01|TEXT=read" code="P01" reversed="true">denied</mvc:authenticate></p>
<p>ibatisOptions: <select name="region"><mvc:ibatisOptions dsKey="example" statementName="Region.all" emptyText="--" initValue="574"/></select></p>
</body>
</html>
