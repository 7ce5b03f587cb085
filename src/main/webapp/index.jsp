<%@ taglib uri="untiny" prefix="u" %>
<html>
<body>
<u:untiny url="${param.url}"/>
<u:untiny id="target">${param.url}</u:untiny>
<%= target.replace("&", "&amp;").replace("<", "&lt;") %>
</body>
</html>
