insert into list (name, content) values ('Demo', '<List>
	<Configuration><![CDATA[<Theme Color="blue"/>]]></Configuration>
	<Configuration><![CDATA[<Menu><Item>Home</Item></Menu>]]></Configuration>
	<Configuration><![CDATA[<Broken>]]></Configuration>
</List>');
