{"Apps":[{"Link":"org.example.collage","path":"icons/app1.png"},{"Link":"org.example.stickers","path":"icons/app2.png"},{"Link":"org.example.blur","path":"icons/app3.png"}]}
